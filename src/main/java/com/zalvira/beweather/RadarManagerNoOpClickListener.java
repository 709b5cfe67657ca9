package com.zalvira.beweather;

import android.content.DialogInterface;

final class RadarManagerNoOpClickListener implements android.content.DialogInterface.OnClickListener
{

    /**
     * Dismisses the dialog with no other effect.
     */
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    RadarManagerNoOpClickListener(RadarManagerActivity radarmanageractivity)
    {
    	activity = radarmanageractivity;
    }

    
    final RadarManagerActivity activity;
}

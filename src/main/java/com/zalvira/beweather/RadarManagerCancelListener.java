package com.zalvira.beweather;

import android.content.DialogInterface;

final class RadarManagerCancelListener implements android.content.DialogInterface.OnCancelListener
{

    /**
     * Cancelling the dialog does nothing.
     */
    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
    }

    RadarManagerCancelListener(RadarManagerActivity radarmanageractivity)
    {
    	activity = radarmanageractivity;
    }

    
    final RadarManagerActivity activity;
}

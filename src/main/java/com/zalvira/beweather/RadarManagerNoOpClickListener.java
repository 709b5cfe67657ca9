/*
 * Dialog button listener whose onClick does nothing, so pressing that button only lets the dialog
 * close.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class RadarManagerNoOpClickListener implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }

    RadarManagerNoOpClickListener(RadarManagerActivity activity)
    {
    	this.activity = activity;
    }

    
    final RadarManagerActivity activity;
}

/*
 * Dialog cancel listener whose onCancel does nothing; it only keeps a reference to its
 * RadarManagerActivity.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class RadarManagerCancelListener implements android.content.DialogInterface.OnCancelListener
{

    @Override
    public final void onCancel(DialogInterface dialog)
    {
    }

    RadarManagerCancelListener(RadarManagerActivity activity)
    {
    	this.activity = activity;
    }

    
    final RadarManagerActivity activity;
}

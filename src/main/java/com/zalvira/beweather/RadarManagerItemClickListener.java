/*
 * Connects item clicks in the radar manager list to RadarManagerActivity. Each click is handled by
 * processRadarClick, and then the screen closes.
 */
package com.zalvira.beweather;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

final class RadarManagerItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
        // Applies the clicked radar to the current location, then closes with RESULT_OK.
        activity.processRadarClick(activity.location, position);
        // The result is set before finish(), so the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    RadarManagerItemClickListener(RadarManagerActivity activity)
    {
    	this.activity = activity;
    }

    final RadarManagerActivity activity;
}

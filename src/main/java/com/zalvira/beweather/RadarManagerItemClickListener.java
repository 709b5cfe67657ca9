package com.zalvira.beweather;

import android.view.View;
import android.widget.AdapterView;

final class RadarManagerItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long l)
    {
        // Applies the clicked radar to the current location, then closes with result -1.
        activity.processRadarClick(activity.location, position);
        activity.setResult(-1);
        activity.finish();
    }

    RadarManagerItemClickListener(RadarManagerActivity radarmanageractivity)
    {
    	activity = radarmanageractivity;
    }

    final RadarManagerActivity activity;
}

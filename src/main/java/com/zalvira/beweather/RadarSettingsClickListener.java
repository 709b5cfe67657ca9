/*
 * Opens RadarManagerActivity for the current location, passing its station id as the "locationid"
 * extra, and waits for a result.
 */
package com.zalvira.beweather;

import android.content.Intent;
import android.view.View;

final class RadarSettingsClickListener implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(activity, com.zalvira.beweather.RadarManagerActivity.class);
        intent.putExtra("locationid", activity.location.getStationId());
        // The result comes back to the activity under request code 0.
        activity.startActivityForResult(intent, 0);
    }

    RadarSettingsClickListener(OsmRadarViewerActivity activity)
    {
    	this.activity = activity;
    }

    final OsmRadarViewerActivity activity;
}

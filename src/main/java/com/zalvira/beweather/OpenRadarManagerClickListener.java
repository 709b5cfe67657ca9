package com.zalvira.beweather;

import android.content.Intent;
import android.view.View;

/**
 * Opens the radar manager for this location and waits for its result.
 */
final class OpenRadarManagerClickListener implements View.OnClickListener
{
	final RadarViewerActivity activity;

	OpenRadarManagerClickListener(RadarViewerActivity aActivity)
	{
		activity = aActivity;
	}
	
	public final void onClick(View arg0)
	{
		Intent i = new Intent(activity, RadarManagerActivity.class);
		i.putExtra("locationid", activity.location.getStationId());
		// Request code 0 marks the result as coming from the radar manager.
		activity.startActivityForResult(i, 0);
	}
}

/*
 * Click handler that opens the radar media manager for the viewer's current location, passing its
 * station id as locationid and waiting for a result under request code 0.
 */
package com.zalvira.beweather;

import android.content.Intent;
import android.view.View;

final class OpenRadarManagerClickListener implements View.OnClickListener
{
	final RadarViewerActivity activity;

	OpenRadarManagerClickListener(RadarViewerActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(View v)
	{
		Intent intent = new Intent(activity, RadarManagerActivity.class);
		intent.putExtra("locationid", activity.location.getStationId());
		activity.startActivityForResult(intent, 0);
	}
}

/*
 * Starts the radar download once the viewer has been laid out, filling the URL template's $lat$,
 * $lon$, $width$, $height$ and $frames$ placeholders from the location, the view size and the
 * frame-count preference (default 7).
 */
package com.zalvira.beweather;

import android.util.Log;
import android.view.ViewTreeObserver;

final class RadarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final RadarViewerActivity activity;
	
	RadarLayoutListener(RadarViewerActivity aActivity)
	{
		activity = aActivity;
	}
	
	public final void onGlobalLayout()
	{
		// Layout callbacks repeat; a non-null reload task means the download has already started,
		// so only the first callback builds the URL.
		if (activity.reloadTask == null)
		{
			activity.radarUrl = activity.getIntent().getExtras().getString("url");
			//check for string parameters
			activity.radarUrl = activity.radarUrl.replace("$lat$", Double.toString(activity.location.getGpsLatitude()));
			activity.radarUrl = activity.radarUrl.replace("$lon$", Double.toString(activity.location.getGpsLongitude()));
			
			// Sizes above 800 only log a warning; the values substituted are capped at 1024, e.g.
			// a 1200x700 view requests 1024x700.
			if (activity.radarView.getWidth() > 800 || activity.radarView.getHeight() > 800)
			{
				Log.w("BeWeather", "Trying to download map of size " + activity.radarView.getWidth() + "x" + activity.radarView.getHeight() + ". Limiting size.");
			}
			activity.radarUrl = activity.radarUrl.replace("$width$", Integer.toString(Math.min(activity.radarView.getWidth(), 1024)));
			activity.radarUrl = activity.radarUrl.replace("$height$", Integer.toString(Math.min(activity.radarView.getHeight(), 1024)));
			
			activity.radarUrl = activity.radarUrl.replace("$frames$", Weather.getInstance().getPreferences().getString("radarframecount", "7"));
			
			activity.reloadTask = new RadarImageDownloadTask(activity);
			activity.reloadTask.execute(activity.radarUrl);
		}
	}
}

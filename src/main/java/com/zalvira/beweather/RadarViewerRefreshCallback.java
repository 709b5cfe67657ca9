/*
 * Forwards each radar refresh to the viewer activity so it updates its frame indicator.
 */
package com.zalvira.beweather;

final class RadarViewerRefreshCallback implements RadarRefreshCallback
{
	final RadarViewerActivity activity;
	
	RadarViewerRefreshCallback(RadarViewerActivity aActivity)
	{
		activity = aActivity;
	}
	
	public final void onRefresh()
	{
		activity.updateFrameIndicator();
	}
}

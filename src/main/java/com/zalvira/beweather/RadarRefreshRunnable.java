/*
 * Runnable that, once posted, asks the activity's radar overlay to reload if the map has moved.
 */
package com.zalvira.beweather;

final class RadarRefreshRunnable implements Runnable
{

    @Override
    public final void run()
    {
        activity.radarOverlay.refreshIfMoved();
    }

    RadarRefreshRunnable(OsmRadarViewerActivity activity)
    {
    	this.activity = activity;
    }

    final OsmRadarViewerActivity activity;
}

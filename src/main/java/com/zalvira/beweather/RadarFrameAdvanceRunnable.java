/*
 * Steps the radar animation and reschedules itself. It advances a frame unless paused, then
 * reposts after the current frame's GIF delay, and it stops for good once radarFrames is null.
 */
package com.zalvira.beweather;

final class RadarFrameAdvanceRunnable implements Runnable
{

    @Override
    public final void run()
    {
        if(owner.radarFrames != null)
        {
            if(!owner.paused)
            {
                owner.nextFrame();
                owner.mapView.postInvalidate();
            }
            int delay = owner.radarFrames.getDelay(owner.frameIndex);
            // Posts owner.frameTask rather than this, so the loop keeps following the runnable
            // installed by the latest download.
            owner.mapView.postDelayed(owner.frameTask, delay);
        }
    }

    RadarFrameAdvanceRunnable(OsmRadarOverlay overlay)
    {
    	owner = overlay;
    }
    
    final OsmRadarOverlay owner;
}

/*
 * Drives the radar animation: unless paused, it advances the overlay frame and redraws, then
 * reposts the overlay's frameTask after that frame's delay while frames exist.
 */
package com.zalvira.beweather;

final class FrameAdvancer implements Runnable {
	
	final RadarOverlay overlay;

	FrameAdvancer(RadarOverlay overlay)
	{
		this.overlay = overlay;
	}

	public final void run() {
		// schedule next update
		if(overlay.frames != null)
		{
			// advance frame
			if(!overlay.paused) {
				overlay.advanceFrame();
				overlay.mapView.postInvalidate();
			}
			overlay.mapView.postDelayed(overlay.frameTask, overlay.frames.getDelay(overlay.frameIndex));
		}
	}
}

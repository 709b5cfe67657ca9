package com.zalvira.beweather;

/**
 * Animation tick that moves the radar to the next frame and reschedules itself.
 */
final class RadarRefreshTask implements Runnable
{
	final RadarView view;
	
	RadarRefreshTask(RadarView aView)
	{
		view = aView;
	}
	
	public final void run()
	{
		// Frames advance only while playing; otherwise the tick just reschedules.
		if (view.playing)
		{
			view.advanceFrame();
			
			view.frameBitmap = view.frames.getFrame(view.frameIndex);
			view.invalidate();
		} 
		
		// Always reposts, using the delay of the current frame, so the loop runs until its
		// callbacks are removed.
		view.postDelayed(view.animationRunnable, view.frames.getDelay(view.frameIndex));
	}
}

/*
 * Gesture listener that toggles the radar view's zoom on a double tap and returns true to consume
 * the event.
 */
package com.zalvira.beweather;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class RadarDoubleTapListener extends GestureDetector.SimpleOnGestureListener
{
	final RadarView view;
	
	RadarDoubleTapListener(RadarView aView)
	{
		view = aView;
	}
	
	public final boolean onDoubleTap(MotionEvent event)
	{
		view.toggleZoom();
		return true;
	}
}

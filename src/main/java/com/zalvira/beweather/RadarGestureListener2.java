package com.zalvira.beweather;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Same behaviour as RadarDoubleTapListener: double tap toggles zoom and consumes the event.
 */
final class RadarGestureListener2 extends GestureDetector.SimpleOnGestureListener
{
	final RadarView view;
	
	RadarGestureListener2(RadarView aView)
	{
		view = aView;
	}
	
	public final boolean onDoubleTap(MotionEvent event)
	{
		view.toggleZoom();
		return true;
	}
}

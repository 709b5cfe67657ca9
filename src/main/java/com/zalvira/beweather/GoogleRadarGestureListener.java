package com.zalvira.beweather;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap on the Google radar map zooms in one level around the tapped point.
 */
final class GoogleRadarGestureListener extends GestureDetector.SimpleOnGestureListener
{

    @Override
    public final boolean onDoubleTap(MotionEvent argMotionEvent)
    {
    	owner.mapView.getController().zoomInFixing((int)argMotionEvent.getX(), (int)argMotionEvent.getY());
        return super.onDoubleTap(argMotionEvent);
    }

    GoogleRadarGestureListener(RadarOverlay overlay)
    {
    	owner = overlay;
    }

	final RadarOverlay owner;
}

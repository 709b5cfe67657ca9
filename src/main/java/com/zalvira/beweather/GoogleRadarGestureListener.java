package com.zalvira.beweather;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap on the Google radar map zooms in one level around the tapped point.
 */
final class GoogleRadarGestureListener extends GestureDetector.SimpleOnGestureListener
{

    @Override
    public final boolean onDoubleTap(MotionEvent event)
    {
    	owner.mapView.getController().zoomInFixing((int)event.getX(), (int)event.getY());
        return super.onDoubleTap(event);
    }

    GoogleRadarGestureListener(RadarOverlay overlay)
    {
    	owner = overlay;
    }

	final RadarOverlay owner;
}

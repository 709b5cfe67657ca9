package com.zalvira.beweather;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class RadarGestureListener extends GestureDetector.SimpleOnGestureListener
{

    @Override
    public final boolean onDoubleTap(MotionEvent argMotionEvent)
    {
    	// Passes the tap's screen position to the map view's controller.
    	owner.mapView.getController().zoomInFixing((int)argMotionEvent.getX(), (int)argMotionEvent.getY());
        return super.onDoubleTap(argMotionEvent);
    }

    RadarGestureListener(OsmRadarOverlay overlay)
    {
    	owner = overlay;
    }
    
	final OsmRadarOverlay owner;
}

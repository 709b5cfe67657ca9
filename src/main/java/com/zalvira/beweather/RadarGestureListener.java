/*
 * Receives gestures that OsmRadarOverlay's touch handler passes on. A double tap zooms the map in
 * one step, keeping the tapped pixel fixed on screen.
 */
package com.zalvira.beweather;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class RadarGestureListener extends GestureDetector.SimpleOnGestureListener
{

    @Override
    public final boolean onDoubleTap(MotionEvent event)
    {
    	owner.mapView.getController().zoomInFixing((int)event.getX(), (int)event.getY());
        return super.onDoubleTap(event);
    }

    RadarGestureListener(OsmRadarOverlay overlay)
    {
    	owner = overlay;
    }
    
	final OsmRadarOverlay owner;
}

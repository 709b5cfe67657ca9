/*
 * Stand-in for com.google.android.maps.Overlay from the Google Maps API v1 add-on, which no
 * package registry serves. Base class for things drawn over a MapView; MapView calls these hooks
 * and the defaults draw nothing and handle no events.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

    public Overlay() {
    }

    /** Called twice per frame: first with shadow true, then with shadow false. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Called for a tap, from the top overlay down, until one returns true. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }

    /** Called for each touch event, from the top overlay down, until one returns true. */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }

    /** Called for each trackball event, from the top overlay down, until one returns true. */
    public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}

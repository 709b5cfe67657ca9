/*
 * Stand-in for com.google.android.maps.Projection from the Google Maps API v1 add-on, which no
 * package registry serves. Converts between GeoPoints and pixels of a MapView; MapView's
 * implementation is a Web-Mercator projection around its current centre and zoom.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

    /** Pixel position of the point in the view; fills and returns out, or a new Point if null. */
    Point toPixels(GeoPoint in, Point out);

    /** The point shown at the given view pixel. */
    GeoPoint fromPixels(int x, int y);
}

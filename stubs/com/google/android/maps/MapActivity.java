/*
 * Stand-in for com.google.android.maps.MapActivity from the Google Maps API v1 add-on, which no
 * package registry serves. It is a plain Activity: it sets up no map service, keys or tile
 * threads, and only declares the isRouteDisplayed() hook the app's map screens implement.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /** Whether the screen is showing route information; the stand-in never reads it. */
    protected abstract boolean isRouteDisplayed();
}

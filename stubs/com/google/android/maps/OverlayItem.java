/*
 * Stand-in for com.google.android.maps.OverlayItem from the Google Maps API v1 add-on, which no
 * package registry serves. A point with a title, a snippet and an optional marker; the marker's
 * drawable state is not changed by getMarker.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;
    private Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    /** Sets the item's own marker; null means the overlay's default marker is used. */
    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    /** The item's own marker, or null. The state bits are ignored. */
    public Drawable getMarker(int stateBitset) {
        // The Maps API applies these state bits to the marker; this stub doesn't.
        return marker;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}

/*
 * Stand-in for com.google.android.maps.MapController from the Google Maps API v1 add-on, which no
 * package registry serves. Moves its MapView's centre and zoom level at once; there is no
 * animation and no tile loading.
 */
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.setCenter(point);
    }

    /** Sets the zoom level, clamped to 1..21, and returns the level now in effect. */
    public int setZoom(int zoomLevel) {
        return mapView.setZoom(zoomLevel);
    }

    /** Zooms in one level keeping the point under the view pixel in place; false at the top level. */
    public boolean zoomInFixing(int xPixel, int yPixel) {
        int zoom = mapView.getZoomLevel();
        // The point halfway between the centre and the pixel becomes the centre at twice the scale.
        GeoPoint center = mapView.getProjection().fromPixels(
                (xPixel + mapView.getWidth() / 2) / 2, (yPixel + mapView.getHeight() / 2) / 2);
        if (mapView.setZoom(zoom + 1) == zoom) {
            return false;
        }
        mapView.setCenter(center);
        return true;
    }
}

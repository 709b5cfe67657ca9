/*
 * Stand-in for com.google.android.maps.ItemizedOverlay from the Google Maps API v1 add-on, which
 * no package registry serves. Holds the items read by populate(), draws each item's marker (or the
 * default marker) at the item's pixel position in list order, and turns a tap on a marker into
 * onTap(index). No shadows, focus handling or latitude-sorted drawing.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the bounds so the drawable's bottom centre sits on (0, 0); returns the drawable. */
    protected static Drawable boundCenterBottom(Drawable drawable) {
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            drawable.setBounds(-width / 2, -height, width - width / 2, 0);
        }
        return drawable;
    }

    protected abstract Item createItem(int index);

    public abstract int size();

    /** Rebuilds the item list from size() and createItem(int). */
    protected final void populate() {
        items.clear();
        int count = size();
        for (int i = 0; i < count; i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int index) {
        return items.get(index);
    }

    /** Called when the marker of the item at index is tapped; returns whether it was handled. */
    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Projection projection = mapView.getProjection();
        Point pixel = new Point();
        for (Item item : items) {
            Drawable marker = markerOf(item);
            if (marker == null) {
                continue;
            }
            projection.toPixels(item.getPoint(), pixel);
            canvas.save();
            canvas.translate(pixel.x, pixel.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    /** Hit-tests the markers, topmost (last drawn) first, and passes a hit to onTap(int). */
    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(point, null);
        Point pixel = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            Drawable marker = markerOf(items.get(i));
            if (marker == null) {
                continue;
            }
            projection.toPixels(items.get(i).getPoint(), pixel);
            Rect bounds = marker.getBounds();
            if (bounds.contains(tap.x - pixel.x, tap.y - pixel.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    private Drawable markerOf(Item item) {
        // Always state 0; the library passes the item's focused and pressed state bits.
        Drawable marker = item.getMarker(0);
        return marker != null ? marker : defaultMarker;
    }
}

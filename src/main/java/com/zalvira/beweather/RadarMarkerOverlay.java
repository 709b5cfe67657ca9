package com.zalvira.beweather;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Map item overlay for radar markers, backed by a plain list that the base class reads through
 * createItem(int) and size().
 */
final class RadarMarkerOverlay extends org.osmdroid.views.overlay.ItemizedOverlay<org.osmdroid.views.overlay.OverlayItem>
{

    public final void addItem(org.osmdroid.views.overlay.OverlayItem argOverlay, Drawable argDrawable)
    {
        if (argDrawable != null)
        {
        	// A null drawable keeps the item's existing marker.
        	argOverlay.setMarker(argDrawable);
        }
        items.add(argOverlay);
        // Called after each add so the base class picks up the change.
        populate();
    }

    @Override
    protected final org.osmdroid.views.overlay.OverlayItem createItem(int index)
    {
        return (org.osmdroid.views.overlay.OverlayItem)items.get(index);
    }

    @Override
    public final int size()
    {
        return items.size();
    }

    /**
     * Markers are not snap targets.
     */
    public final boolean onSnapToItem(int x, int y, android.graphics.Point snapPoint, org.osmdroid.api.IMapView mapView)
    {
        return false;
    }

    public RadarMarkerOverlay(OsmRadarViewerActivity radarvieweractivity, Drawable drawable)
    {
        super(drawable, new org.osmdroid.DefaultResourceProxyImpl(radarvieweractivity));
        items = new ArrayList();
        activity = radarvieweractivity;
    }

	final OsmRadarViewerActivity activity;
	
    private ArrayList items;
}

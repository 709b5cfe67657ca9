package com.zalvira.beweather;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Map item overlay for radar markers, backed by a plain list that the base class reads through
 * createItem(int) and size().
 */
final class RadarMarkerOverlay extends org.osmdroid.views.overlay.ItemizedOverlay<org.osmdroid.views.overlay.OverlayItem>
{

    public final void addItem(org.osmdroid.views.overlay.OverlayItem item, Drawable marker)
    {
        if (marker != null)
        {
        	// A null drawable keeps the item's existing marker.
        	item.setMarker(marker);
        }
        items.add(item);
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

    public RadarMarkerOverlay(OsmRadarViewerActivity activity, Drawable drawable)
    {
        super(drawable, new org.osmdroid.DefaultResourceProxyImpl(activity));
        items = new ArrayList();
        this.activity = activity;
    }

	final OsmRadarViewerActivity activity;
	
    private ArrayList items;
}

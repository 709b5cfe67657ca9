package com.zalvira.beweather;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Map item overlay for radar markers, backed by a plain list that the base class reads through
 * a(int) and a_().
 */
final class RadarMarkerOverlay extends org.osmdroid.views.overlay.a_2
{

    public final void addItem(org.osmdroid.views.overlay.i argOverlay, Drawable argDrawable)
    {
        if (argDrawable != null)
        {
        	// A null drawable keeps the item's existing marker.
        	argOverlay.a(argDrawable);
        }
        items.add(argOverlay);
        // Called after each add so the base class picks up the change.
        b();
    }

    @Override
    protected final org.osmdroid.views.overlay.i a(int index)
    {
        return (org.osmdroid.views.overlay.i)items.get(index);
    }

    @Override
    public final int a_()
    {
        return items.size();
    }

    public RadarMarkerOverlay(OsmRadarViewerActivity radarvieweractivity, Drawable drawable)
    {
        super(drawable, new org.osmdroid.a_2(radarvieweractivity));
        items = new ArrayList();
        activity = radarvieweractivity;
    }

	final OsmRadarViewerActivity activity;
	
    private ArrayList items;
}

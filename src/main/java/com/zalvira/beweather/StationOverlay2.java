package com.zalvira.beweather;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Map item overlay backed by a plain list; the base class reads items through a(int) and a_().
 */
final class StationOverlay2 extends org.osmdroid.views.overlay.a_2
{

    public final void addItem(org.osmdroid.views.overlay.i argOverlay, Drawable argDrawable)
    {
        if (argDrawable != null)
        {
        	// A null drawable leaves the item's own marker as it is.
        	argOverlay.a(argDrawable);
        }
        items.add(argOverlay);
        // Called after each add so the base class picks up the new item count.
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

    public StationOverlay2(NearbyStationsOsmActivity nearbystationsosmactivity, Drawable drawable)
    {
        super(drawable, new org.osmdroid.a_2(nearbystationsosmactivity));
        items = new ArrayList();
        activity = nearbystationsosmactivity;
    }

	final NearbyStationsOsmActivity activity;
    private ArrayList items;
}

/*
 * Map overlay that keeps station OverlayItems in a list and serves them to ItemizedOverlay through
 * createItem and size.
 */
package com.zalvira.beweather;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

final class StationOverlay

extends ItemizedOverlay {

	final NearbyStationsActivity activity;

	@SuppressWarnings("rawtypes")
	private ArrayList items = new ArrayList();

	public StationOverlay(NearbyStationsActivity activity, Drawable defaultMarker) {
		// boundCenterBottom anchors each marker's bottom center on its item's map point.
		super(boundCenterBottom(defaultMarker));
		this.activity = activity;
	}

	@Override
	protected final OverlayItem createItem(int index) {
		return (OverlayItem) items.get(index);
	}

	@SuppressWarnings("unchecked")
	public final void addItem(OverlayItem item, Drawable marker) {
		// A null marker leaves the item on the overlay's default marker.
		if (marker != null) item.setMarker(boundCenterBottom(marker));
		items.add(item);
		// populate() must run after each add so the overlay reads size() and createItem() again.
		populate();
	}

	@Override
	public final int size() {
		return items.size();
	}
}

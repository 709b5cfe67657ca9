/*
 * Map overlay over a growing list of radar items; addItem optionally gives an item its own marker,
 * then repopulates.
 */
package com.zalvira.beweather;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

final class RadarItemOverlay extends ItemizedOverlay {
	private ArrayList items = new ArrayList();
	final GoogleMapRadarViewerActivity activity;

	public RadarItemOverlay(GoogleMapRadarViewerActivity activity, Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
		this.activity = activity;
	}

	public final void addItem(OverlayItem item, Drawable marker) {
		if (marker != null) {
			item.setMarker(ItemizedOverlay.boundCenterBottom(marker));
		}
		items.add(item);
		// populate makes the base overlay re-read the list through size and createItem, so each
		// item appears once added.
		populate();
	}

	@Override
	protected final OverlayItem createItem(int i) {
		return (OverlayItem) items.get(i);
	}

	@Override
	public final int size() {
		return items.size();
	}
}

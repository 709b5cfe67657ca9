/*
 * On click, drops the given location's name override, then redraws the activity title from that
 * location.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.zalvira.beweather.data.Location;

/**
 * Clears the location's name override so the default name shows again.
 */
final class LocationNameResetClickListener implements OnClickListener {

	final MainActivity activity;
	final Location location;

	LocationNameResetClickListener(MainActivity activity, Location location) {
		super();
		this.activity = activity;
		this.location = location;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		location.clearNameOverride();
		// Must follow the clear so that updateTitle reads the location after the change.
		activity.updateTitle();
	}
}

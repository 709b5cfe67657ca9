package com.zalvira.beweather;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.Hashtable;

/**
 * When a row in the map-less station list is tapped, finishes the activity. If the station has a
 * "location" value, it is returned under "locationid" with RESULT_OK; otherwise no result is set.
 */
final class StationSelectNoMapListener implements OnItemClickListener {

	final NearbyStationsNoMapActivity activity;

	StationSelectNoMapListener(NearbyStationsNoMapActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView av, View view, int index, long id) {
		// The row index indexes the location's nearby-station Vector directly, so the list order
		// must match it.
		Hashtable<String,Object> station = (Hashtable<String, Object>) activity.location.getNearbyStations().elementAt(index);
		if (station.get("location") != null) {
			com.flurry.android.FlurryAgent.logEvent("Nearby Station Selected");

			// Built without an action, only to carry the "locationid" extra back.
			Intent intent = new Intent((String) null);
			intent.putExtra("locationid", (String) station.get("location"));
			activity.setResult(Activity.RESULT_OK, intent);
		}

		activity.finish();
	}
}

package com.zalvira.beweather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Binds station rows, where each station is a Hashtable with keys such as "name", "distance",
 * "type", "lat" and "lon".
 */
final class NoMapStationListAdapter extends ArrayAdapter {
	
	final NearbyStationsNoMapActivity activity;

    public NoMapStationListAdapter(NearbyStationsNoMapActivity argActivity, Context argContext, int argTextViewResourceId, Vector argObjects) {
        super(argContext, argTextViewResourceId, argObjects);
        this.activity = argActivity;
		this.stations = argObjects;
    }
    private Vector stations;

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given, so every field below must be set or hidden on each
		// call to clear values from the previous station.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(com.zalvira.beweather.LayoutIds.stationListItem, null);
		}
		Hashtable h = (Hashtable) stations.get(position);
		if (h != null) {
			TextView tv = (TextView) v.findViewById(ViewIds.stationName);
			if (tv != null) {
				// Throws if a station has no "name" entry.
				tv.setText(h.get("name").toString());
			}

			TextView distance = (TextView) v.findViewById(ViewIds.stationDistance);
			if (distance != null) {
				if (h.get("distance") != null) {
					distance.setText("Distance: " + h.get("distance"));
					distance.setVisibility(View.VISIBLE);
				} else {
					distance.setVisibility(View.GONE);
				}
			}

			ImageView planeView = (ImageView) v.findViewById(ViewIds.airportIcon);
			// Assumes the layout always has the airport icon; there is no null check as there is
			// for the text views.
			if ("airport".equals(h.get("type"))) {
				planeView.setVisibility(View.VISIBLE);
			} else {
				planeView.setVisibility(View.GONE);
			}

			int drawableId = 0;
			// Only the first nine rows get a numbered marker; from position 9 on, drawableId stays
			// 0 and the indicator is cleared.
			switch (position) {
			case 0:
				drawableId = com.zalvira.beweather.DrawableIds.markerFirst;
				break;
			case 1:
				drawableId = com.zalvira.beweather.DrawableIds.markerSecond;
				break;
			case 2:
				drawableId = com.zalvira.beweather.DrawableIds.markerThird;
				break;
			case 3:
				drawableId = com.zalvira.beweather.DrawableIds.markerFourth;
				break;
			case 4:
				drawableId = com.zalvira.beweather.DrawableIds.markerFifth;
				break;
			case 5:
				drawableId = com.zalvira.beweather.DrawableIds.markerSixth;
				break;
			case 6:
				drawableId = com.zalvira.beweather.DrawableIds.markerSeventh;
				break;
			case 7:
				drawableId = com.zalvira.beweather.DrawableIds.markerEighth;
				break;
			case 8:
				drawableId = com.zalvira.beweather.DrawableIds.markerNinth;
				break;
			}
			if (h.get("name") instanceof String && h.get("lat") instanceof Double && h.get("lon") instanceof Double) {
				double lat = (Double) h.get("lat");
				double lon = (Double) h.get("lon");

				// Exact double comparison, so a station is marked as the current location only
				// when its coordinates equal the location's exactly; this overrides the numbered
				// marker.
				if (lat == activity.location.getGpsLatitude() && 
					lon == activity.location.getGpsLongitude()) {
					drawableId = com.zalvira.beweather.DrawableIds.markerCurrentLocation;
				}
			}

			// Set the position indicator
			ImageView img = (ImageView) v.findViewById(ViewIds.positionIndicator);

			// Zero means no marker, and the image is cleared so a recycled row does not keep the
			// old one.
			if (drawableId != 0) {
				img.setImageResource(drawableId);
			} else {
				img.setImageDrawable(null);
			}
		}
		return v;
	}
}

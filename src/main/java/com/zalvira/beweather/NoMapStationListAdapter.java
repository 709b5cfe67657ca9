/*
 * Binds each station, held as a Hashtable in a Vector, to a row of the no-map nearby stations
 * list. getView reuses or inflates a row and fills in the name and an optional distance line. It
 * shows the airport icon for type "airport" and picks a marker by row position. That marker is
 * replaced by the current-location marker when the station's lat and lon exactly equal the
 * activity's GPS location.
 */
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

final class NoMapStationListAdapter extends ArrayAdapter {
	
	/**
	 * Supplies the layout inflater service and the GPS location that getView compares against.
	 */
	final NearbyStationsNoMapActivity activity;

    public NoMapStationListAdapter(NearbyStationsNoMapActivity activity, Context context, int textViewResourceId, Vector stations) {
        super(context, textViewResourceId, stations);
        this.activity = activity;
		// Kept here so getView reads rows by position from the same Vector that was handed to the
		// base adapter.
		this.stations = stations;
    }
    private Vector stations;

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the new row gets no layout parameters from the list.
			v = inflater.inflate(com.zalvira.beweather.LayoutIds.stationListItem, null);
		}
		Hashtable station = (Hashtable) stations.get(position);
		if (station != null) {
			TextView nameText = (TextView) v.findViewById(ViewIds.stationName);
			if (nameText != null) {
				// The "name" entry must be present, because toString() is called on it without a
				// null check.
				nameText.setText(station.get("name").toString());
			}

			TextView distance = (TextView) v.findViewById(ViewIds.stationDistance);
			if (distance != null) {
				if (station.get("distance") != null) {
					distance.setText("Distance: " + station.get("distance"));
					distance.setVisibility(View.VISIBLE);
				} else {
					// GONE rather than INVISIBLE, so a recycled row that once showed a distance
					// does not keep an empty gap.
					distance.setVisibility(View.GONE);
				}
			}

			ImageView planeView = (ImageView) v.findViewById(ViewIds.airportIcon);
			if ("airport".equals(station.get("type"))) {
				planeView.setVisibility(View.VISIBLE);
			} else {
				planeView.setVisibility(View.GONE);
			}

			int drawableId = 0;
			// Rows 0 to 8 get numbered markers. From position 9 on, drawableId stays 0 and the
			// indicator is cleared below.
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
			if (station.get("name") instanceof String && station.get("lat") instanceof Double && station.get("lon") instanceof Double) {
				double lat = (Double) station.get("lat");
				double lon = (Double) station.get("lon");

				// Uses exact double equality, so only a station whose stored values equal the GPS
				// fix gets the current-location marker, which overrides the numbered one.
				if (lat == activity.location.getGpsLatitude() && 
					lon == activity.location.getGpsLongitude()) {
					drawableId = com.zalvira.beweather.DrawableIds.markerCurrentLocation;
				}
			}

			// Set the position indicator
			ImageView img = (ImageView) v.findViewById(ViewIds.positionIndicator);

			if (drawableId != 0) {
				img.setImageResource(drawableId);
			} else {
				// Cleared explicitly because a recycled convertView may still show an earlier
				// row's marker.
				img.setImageDrawable(null);
			}
		}
		return v;
	}
}

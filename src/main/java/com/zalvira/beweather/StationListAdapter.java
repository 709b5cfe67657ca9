/*
 * Binds each nearby-station entry, a string-keyed Hashtable, to a list row that shows a name, an
 * optional distance, an airport icon and a marker. Rows are recycled through convertView, so each
 * branch sets visibility or the image explicitly to clear what an earlier station left. The marker
 * is numbered for the first nine rows and becomes the current-location marker when the station's
 * coordinates equal the activity location's GPS fix.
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

final class StationListAdapter extends ArrayAdapter {

	final NearbyStationsActivity activity;

	/**
	 * The same Vector given to ArrayAdapter, kept so getView can read entries by position.
	 */
	@SuppressWarnings("rawtypes")
	private Vector stations;

	@SuppressWarnings("rawtypes")
	public StationListAdapter(NearbyStationsActivity activity, Context context, int items, Vector stations) {
		super(context, items, stations);
		this.activity = activity;
		this.stations = stations;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so layout params on the row XML's root are not applied.
			view = inflater.inflate(LayoutIds.station_list_item, null);
		}

		Hashtable<String,Object> station = (Hashtable<String,Object>) stations.get(position);
		if (station != null) {
			TextView nameText = (TextView) view.findViewById(ViewIds.station_name);
			// Each station must carry a "name" entry; its toString() is what the row shows.
			if (nameText != null) nameText.setText((String) station.get("name").toString());

			TextView dist_view = (TextView) view.findViewById(ViewIds.station_distance);
			if(dist_view != null) {
				// The distance value is appended after "Distance: " as it is; when the key is
				// absent, the line is hidden.
				if(station.get("distance") != null) {
					dist_view.setText("Distance: " + station.get("distance"));
					dist_view.setVisibility(View.VISIBLE);
				} else {
					dist_view.setVisibility(View.GONE);
				}
			}

			ImageView airportIcon = (ImageView) view.findViewById(ViewIds.airport_icon);

			if ("airport".equals((String) station.get("type"))) {
				airportIcon.setVisibility(View.VISIBLE);
			} else {
				airportIcon.setVisibility(View.GONE);
			}

			// The first nine stations get a numbered marker
			int resourceId = 0;
			switch (position) {
			case 0:
				resourceId = DrawableIds.marker_1;
				break;
			case 1:
				resourceId = DrawableIds.marker_2;
				break;
			case 2:
				resourceId = DrawableIds.marker_3;
				break;
			case 3:
				resourceId = DrawableIds.marker_4;
				break;
			case 4:
				resourceId = DrawableIds.marker_5;
				break;
			case 5:
				resourceId = DrawableIds.marker_6;
				break;
			case 6:
				resourceId = DrawableIds.marker_7;
				break;
			case 7:
				resourceId = DrawableIds.marker_8;
				break;
			case 8:
				resourceId = DrawableIds.marker_9;
				break;
			}

			// Exact double equality against the GPS fix; a match replaces any numbered marker.
			if(station.get("name") instanceof String && station.get("lat") instanceof Double && station.get("lon") instanceof Double) {
				double lat = (Double)station.get("lat");
				double lon = (Double)station.get("lon");
				if(lat == activity.location.getGpsLatitude() && lon == activity.location.getGpsLongitude()) {
					resourceId = DrawableIds.marker_current_location;
				}
			}

			ImageView iv = (ImageView) view.findViewById(ViewIds.marker_icon);
			// 0 clears the drawable so a recycled row does not keep an earlier marker.
			if(resourceId != 0) {
				iv.setImageResource(resourceId);
			} else {
				iv.setImageDrawable(null);
			}
		}

		return view;
	}
}

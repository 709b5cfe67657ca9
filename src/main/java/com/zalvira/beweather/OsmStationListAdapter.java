/*
 * Turns each station Hashtable in the Vector into a row of the map-based nearby stations list,
 * reusing convertView when one is given. A row shows the name and an optional "Distance: " line.
 * It also shows an airport icon for type "airport" and a marker chosen by row position. That
 * marker becomes the current-location marker when the station's coordinates exactly equal the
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

/**
 * Same row binding as NoMapStationListAdapter, but for the map-based nearby stations screen.
 */
final class OsmStationListAdapter extends ArrayAdapter
{

	/**
	 * Source of the layout inflater and of the location whose GPS coordinates select the
	 * current-location marker.
	 */
	final NearbyStationsOsmActivity activity;
	
    public OsmStationListAdapter(NearbyStationsOsmActivity activity, Context context, int textViewResourceId, Vector stations)
    {
        super(context, textViewResourceId, stations);
        this.activity = activity;
		// Held here as well, so getView reads rows by position from this Vector.
		this.stations = stations;
    }
    private Vector stations;

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if(v == null)
        {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is only inflated when no recycled one is offered. Recycled rows keep their
            // old contents, so every view below is set on each call.
            v = inflater.inflate(com.zalvira.beweather.LayoutIds.stationListItem, null);
        }
        // The cast assumes each element is a Hashtable. A null element skips all binding and
        // returns the row as it was.
        Hashtable station = (Hashtable)stations.get(position);
        if(station != null)
        {
            TextView nameText = (TextView)v.findViewById(ViewIds.stationName);
            if(nameText != null)
                nameText.setText(station.get("name").toString());
            TextView distance = (TextView)v.findViewById(ViewIds.stationDistance);
            if(distance != null)
                if(station.get("distance") != null)
                {
                    // The value is appended as it is stored; for example, an entry of 12 shows as
                    // "Distance: 12".
                    distance.setText((new StringBuilder("Distance: ")).append(station.get("distance")).toString());
                    distance.setVisibility(View.VISIBLE);
                } else
                {
                    // GONE takes the line out of the layout, so a recycled row without a distance
                    // leaves no blank gap.
                    distance.setVisibility(View.GONE);
                }
            // Unlike the text views, this view is used without a null check, so the row layout
            // must contain it.
            ImageView planeView = (ImageView)v.findViewById(ViewIds.airportIcon);
            // Comparing from the literal side handles a missing "type" without a null check.
            if("airport".equals(station.get("type")))
                planeView.setVisibility(View.VISIBLE);
            else
                planeView.setVisibility(View.GONE);
            int drawableId = 0;
            // Positions 0 to 8 map to nine markers; any later row keeps 0 and gets no marker.
            switch(position)
            {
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
            // Applies only when name is a String and both coordinates are Double values; any other
            // types keep the position marker.
            if(station.get("name") instanceof String && station.get("lat") instanceof Double && station.get("lon") instanceof Double)
            {
                double lat = ((Double)station.get("lat")).doubleValue();
                double lon = ((Double)station.get("lon")).doubleValue();
                // Exact double comparison, so a station matches only when its stored values equal
                // the GPS fix.
                if(lat == activity.location.getGpsLatitude() && lon == activity.location.getGpsLongitude())
                    drawableId = com.zalvira.beweather.DrawableIds.markerCurrentLocation;
            }
            ImageView img = (ImageView)v.findViewById(ViewIds.positionIndicator);
            // Zero means no marker, and the image is cleared so a reused row does not show a stale
            // one.
            if(drawableId != 0)
                img.setImageResource(drawableId);
            else
                img.setImageDrawable(null);
        }
        return v;
    }
}

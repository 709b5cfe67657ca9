/*
 * Draws the search activity's results, whose entries are maps with "name" and "location" fields.
 * The adapter holds the same vector it passes to ArrayAdapter, so rows always read the list's
 * current contents. A row whose location is "gps" shows a GPS icon, and every other row hides it.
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

final class SearchResultAdapter extends ArrayAdapter {
    final LocationSearchActivity activity;
    private Vector locations;

    public SearchResultAdapter(LocationSearchActivity activity_, Context context, int id, Vector locations) {
        super(context, id, locations);
        activity = activity_;
        this.locations = locations;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled one is offered. Both icon branches set
        // visibility, so a reused row never keeps a stale icon.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutRes.searchResultItem, null);
        }
        Hashtable location = (Hashtable) locations.get(position);
        if (location != null) {
            TextView nameText = (TextView) convertView.findViewById(WidgetIds.locationName);
            if (nameText != null) {
                nameText.setText(location.get("name").toString());
            }

            ImageView gpsIcon = (ImageView) convertView.findViewById(WidgetIds.gpsIcon);
            if ("gps".equals(location.get("location"))) {
                gpsIcon.setVisibility(View.VISIBLE);
                gpsIcon.setImageResource(WidgetDrawables.gpsIcon);
            } else {
                // GONE rather than INVISIBLE, so the icon takes up no space in rows that are not
                // GPS.
                gpsIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}

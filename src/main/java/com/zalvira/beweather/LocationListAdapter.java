/*
 * Connects the shared Locations store to the location manager's list view. Count and items are
 * read from the store on each call, so the list shows a change only after notifyDataSetChanged,
 * which the remove listener and the change receiver call. Each row shows the location's display
 * name and sets the advisory and auto-update icons from the location's flags.
 */
package com.zalvira.beweather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.Locations;

final class LocationListAdapter extends BaseAdapter {
    final LocationManagerActivity activity;
    private Locations locations;

    public LocationListAdapter(LocationManagerActivity activity_, Locations locations_) {
        activity = activity_;
        locations = locations_;
    };

    @Override
    public final int getCount() {
        return locations.getLocationCount();
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are just positions, so an id shifts when an earlier location is removed.
        return position;
    }

    @Override
    public final Object getItem(int position) {
        return locations.getLocation(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A view is inflated only when the list offers none to reuse, so every
        // per-row field below must be set each time and not assumed.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutRes.locationListItem, null);
        }

        Location location = locations.getLocation(position);
        if (location != null) {
            TextView textView = (TextView) convertView.findViewById(WidgetIds.locationName);
            if (textView != null) {
                textView.setText(location.getDisplayName());
            }

            ImageButton button = (ImageButton) convertView.findViewById(WidgetIds.advisoryButton);
            // Both branches set an image, so a recycled row never keeps the previous location's
            // icon.
            if (location.isAdvisoryEnabled()) {
                button.setImageResource(WidgetDrawables.advisoryEnabled);
            } else {
                button.setImageResource(WidgetDrawables.advisoryDisabled);
            }

            button = (ImageButton) convertView.findViewById(WidgetIds.autoUpdateButton);
            if (location.isAutoUpdateEnabled()) {
                button.setImageResource(WidgetDrawables.autoUpdateEnabled);
            } else {
                button.setImageResource(WidgetDrawables.autoUpdateDisabled);
            }
        }
        // The position is stored as the tag so handlers on the row can tell which location it
        // shows. The tag is set even when the lookup returned null.
        convertView.setTag(new Integer(position));
        return convertView;

    }
}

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
        return position;
    }

    @Override
    public final Object getItem(int position) {
        return locations.getLocation(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutinflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutinflater.inflate(LayoutRes.locationListItem, null);
        }

        Location location = locations.getLocation(position);
        if (location != null) {
            TextView textView = (TextView) convertView.findViewById(WidgetIds.locationName);
            if (textView != null) {
                textView.setText(location.getDisplayName());
            }

            ImageButton imagebutton = (ImageButton) convertView.findViewById(WidgetIds.advisoryButton);
            if (location.isAdvisoryEnabled()) {
                imagebutton.setImageResource(WidgetDrawables.advisoryEnabled);
            } else {
                imagebutton.setImageResource(WidgetDrawables.advisoryDisabled);
            }

            imagebutton = (ImageButton) convertView.findViewById(WidgetIds.autoUpdateButton);
            if (location.isAutoUpdateEnabled()) {
                imagebutton.setImageResource(WidgetDrawables.autoUpdateEnabled);
            } else {
                imagebutton.setImageResource(WidgetDrawables.autoUpdateDisabled);
            }
        }
        convertView.setTag(new Integer(position));
        return convertView;

    }
}

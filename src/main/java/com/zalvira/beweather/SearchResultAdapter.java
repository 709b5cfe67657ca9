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

    public SearchResultAdapter(LocationSearchActivity activity_, Context context, int id, Vector vector) {
        super(context, id, vector);
        activity = activity_;
        locations = vector;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutinflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutinflater.inflate(LayoutRes.searchResultItem, null);
        }
        Hashtable hashtable = (Hashtable) locations.get(position);
        if (hashtable != null) {
            TextView textView = (TextView) convertView.findViewById(WidgetIds.locationName);
            if (textView != null) {
                textView.setText(hashtable.get("name").toString());
            }

            ImageView imageView = (ImageView) convertView.findViewById(WidgetIds.gpsIcon);
            if ("gps".equals(hashtable.get("location"))) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(WidgetDrawables.gpsIcon);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}

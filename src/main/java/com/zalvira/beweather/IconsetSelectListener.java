/*
 * Applies a tapped installed iconset: it shows a short toast with the name, saves the path as the
 * customiconset preference, and closes the manager activity.
 */
package com.zalvira.beweather;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class IconsetSelectListener implements AdapterView.OnItemClickListener {
	
	final IconsetManagerActivity activity;
	
	IconsetSelectListener(IconsetManagerActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		IconsetInfo iconset = (IconsetInfo)activity.iconsets.elementAt(position);
		android.widget.Toast.makeText(activity, (new StringBuilder()).append("Setting '").append(iconset.name).append("'").toString(), android.widget.Toast.LENGTH_SHORT).show();
		android.content.SharedPreferences.Editor editor = activity.preferences.edit();
		editor.putString("customiconset", iconset.path);
		// commit writes synchronously before finish runs, so whatever reads the preference next
		// sees the new path.
		editor.commit();
		activity.finish();
	}
}

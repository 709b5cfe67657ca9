package com.zalvira.beweather;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class IconsetSelectListener implements AdapterView.OnItemClickListener {
	
	final IconsetManagerActivity activity;
	
	IconsetSelectListener(IconsetManagerActivity iconsetmanageractivity) {
		activity = iconsetmanageractivity;
	}

	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		IconsetInfo iconsetinfo = (IconsetInfo)activity.iconsets.elementAt(i);
		android.widget.Toast.makeText(activity, (new StringBuilder()).append("Setting '").append(iconsetinfo.name).append("'").toString(), android.widget.Toast.LENGTH_SHORT).show();
		android.content.SharedPreferences.Editor editor = activity.preferences.edit();
		editor.putString("customiconset", iconsetinfo.path);
		editor.commit();
		activity.finish();
	}
}

/*
 * Opening the widget background preference launches the skin picker with the stored background
 * skin path marked active, under request code 1 so its result is told apart from the clock
 * picker's 2.
 */
package com.zalvira.beweather;

import android.content.Intent;
import android.preference.Preference;

final class WidgetBackgroundSkinClickListener implements
		Preference.OnPreferenceClickListener
{
	final WidgetConfigActivity activity;
	
	WidgetBackgroundSkinClickListener(WidgetConfigActivity aActivity)
	{
		activity = aActivity;
	}

	public final boolean onPreferenceClick(Preference preference)
	{
		Intent i = new Intent(activity, BWSkinSelectActivity.class);
		i.putExtra("activeskinpath", activity.preferences.getString("widgetbackground_bwskin", ""));
		activity.startActivityForResult(i, 1);
		return true;
	}
}

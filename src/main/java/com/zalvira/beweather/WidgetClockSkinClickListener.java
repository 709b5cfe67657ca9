/*
 * Opening the clock skin preference launches the skin picker with the stored clock skin path as
 * the active one, under request code 2; returning true marks the click handled.
 */
package com.zalvira.beweather;

import android.content.Intent;
import android.preference.Preference;

final class WidgetClockSkinClickListener implements Preference.OnPreferenceClickListener
{
	final WidgetConfigActivity activity;
	
	WidgetClockSkinClickListener(WidgetConfigActivity aActivity)
	{
		activity = aActivity;
	}
	
	public final boolean onPreferenceClick(Preference preference)
	{
		Intent i = new Intent(activity, BWSkinSelectActivity.class);
		i.putExtra("activeskinpath", activity.preferences.getString("widgetclockbwskin", ""));
		activity.startActivityForResult(i, 2);
		return true;
	}
}

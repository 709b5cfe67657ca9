/*
 * On a preference click, opens the weather video download dialog on the preferences activity and
 * returns true to mark the click as handled.
 */
package com.zalvira.beweather;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class OpenDialogPreferenceClickListener implements OnPreferenceClickListener {

	final MainPreferencesActivity activity;

	OpenDialogPreferenceClickListener(MainPreferencesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Weather.getInstance().getWeatherVideos().showDownloadDialog(activity);
		return true;
	}
}

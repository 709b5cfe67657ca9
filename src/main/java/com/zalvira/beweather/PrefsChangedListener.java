package com.zalvira.beweather;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

/**
 * Refreshes the summary of whichever preference key changed, and passes notification and
 * auto-update changes on to the app.
 */
final class PrefsChangedListener implements OnSharedPreferenceChangeListener {

	final MainPreferencesWithHeaders.PrefsFragment fragment;

	PrefsChangedListener(MainPreferencesWithHeaders.PrefsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		fragment.updatePreferenceSummary(key);
		// The temperature notification and the auto-update alarm follow their settings at once.
		if (key.startsWith("tempnotify")) {
			TempNotificationHelper.updateTempNotification(fragment.getActivity());
		} else if (key.startsWith("autoupdate")) {
			UpdateService.scheduleNextUpdate(fragment.getActivity());
		}
	}
}

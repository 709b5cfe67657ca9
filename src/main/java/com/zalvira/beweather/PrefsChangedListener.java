package com.zalvira.beweather;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

/**
 * Refreshes the summary of whichever preference key changed.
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
	}
}

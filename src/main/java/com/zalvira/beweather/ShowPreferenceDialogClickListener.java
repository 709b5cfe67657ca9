/*
 * On a preference click, opens the weather video download dialog on the fragment's host activity
 * and returns true so the click counts as handled.
 */
package com.zalvira.beweather;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class ShowPreferenceDialogClickListener implements OnPreferenceClickListener {

	final MainPreferencesWithHeaders.PrefsFragment fragment;

	ShowPreferenceDialogClickListener(MainPreferencesWithHeaders.PrefsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// getActivity() is read at click time, so it gives the activity the fragment is attached
		// to then.
		Weather.getInstance().getWeatherVideos().showDownloadDialog(fragment.getActivity());
		return true;
	}
}

package com.zalvira.beweather;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.Display;

/**
 * Starts an image picker; the result returns to the fragment with request code 1.
 */
final class PickImagePreferenceClickListener implements OnPreferenceClickListener {

	final MainPreferencesWithHeaders.PrefsFragment fragment;

	PickImagePreferenceClickListener(MainPreferencesWithHeaders.PrefsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// The display is fetched but not used.
		Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, 1);
		return true;
	}
}

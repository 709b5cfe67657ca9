/*
 * Launches an ACTION_PICK intent for any image type when the preference is clicked, and reports
 * the click as handled.
 */
package com.zalvira.beweather;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.Display;

/**
 * Starts an image picker; the result returns to the fragment, or to the activity when made with
 * one, with request code 1.
 */
final class PickImagePreferenceClickListener implements OnPreferenceClickListener {

	final MainPreferencesWithHeaders.PrefsFragment fragment;

	final Activity activity;

	PickImagePreferenceClickListener(MainPreferencesWithHeaders.PrefsFragment fragment) {
		super();
		this.fragment = fragment;
		// Captured once here, so the fragment must already be attached; getActivity() returns null
		// otherwise.
		this.activity = fragment.getActivity();
	}

	PickImagePreferenceClickListener(Activity activity) {
		super();
		// A null fragment selects the activity-only path that onPreferenceClick checks.
		this.fragment = null;
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		if (fragment != null) {
			fragment.startActivityForResult(intent, 1);
		} else {
			activity.startActivityForResult(intent, 1);
		}
		// Returning true tells the preference framework the click is consumed.
		return true;
	}
}

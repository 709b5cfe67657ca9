package com.zalvira.beweather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

/**
 * Opens the app's store page from the version entry, for the settings activity and its fragment.
 */
final class AppVersionClickListener implements OnPreferenceClickListener {

	final Activity activity;

	AppVersionClickListener(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + activity.getPackageName())));
		return true;
	}
}

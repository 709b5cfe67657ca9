package com.zalvira.beweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

/**
 * Opens an e-mail to support carrying the app version, device and Android version, for the
 * settings activity and its fragment.
 */
final class FeedbackClickListener implements OnPreferenceClickListener {

	final Activity activity;

	FeedbackClickListener(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		String version = Weather.getInstance().getVersionName();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"customerservice@acmesoft.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, "BeWeather Pro " + version + " feedback");
		intent.putExtra(Intent.EXTRA_TEXT, "\n\nBeWeather Pro " + version + ", " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
		activity.startActivity(Intent.createChooser(intent, "Send feedback"));
		return true;
	}
}

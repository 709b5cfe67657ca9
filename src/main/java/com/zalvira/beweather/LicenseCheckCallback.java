/*
 * Logs the license check outcome under the "BeWeather" tag, and logs nothing while the activity is
 * finishing.
 */
package com.zalvira.beweather;

import android.util.Log;

import com.android.vending.licensing.LicenseCheckerCallback;

final class LicenseCheckCallback implements LicenseCheckerCallback {

	final MainActivity activity;

	private LicenseCheckCallback(MainActivity activity) {
		super();
		this.activity = activity;
	}

	LicenseCheckCallback(MainActivity activity, byte b) {
		// Delegates to the private constructor; the byte argument is not stored.
		this(activity);
	}

	@Override
	public void allow() {
		if (!activity.isFinishing()) {
			Log.i("BeWeather", "*** LICENSED");
		}
	}

	@Override
	public void dontAllow() {
		if (!activity.isFinishing()) {
			Log.w("BeWeather", "*** NOT LICENSED");
		}
	}

	@Override
	public void applicationError(ApplicationErrorCode reason) {
		if (!activity.isFinishing()) {
			// The error reason is formatted into the localized application_error string before
			// logging.
			Log.i("BeWeather", "*** " + String.format(activity.getString(StringRes.application_error), reason));
		}
	}
}

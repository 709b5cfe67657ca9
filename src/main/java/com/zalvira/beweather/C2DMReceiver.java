/*
 * Receives cloud-to-device messages for the sender account given to the base class. It starts
 * UpdateService only when the message's action extra is "newadvisory".
 */
package com.zalvira.beweather;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvira.util.WakefulIntentService;
import com.google.android.c2dm.C2DMBaseReceiver;

public class C2DMReceiver extends C2DMBaseReceiver {

	public C2DMReceiver() {
		super("c2dm-sender@mail.example");
	}

	/**
	* Called when a cloud message has been received.
	*/
	@Override
	protected final void onMessage(Context context, Intent intent) {

		Log.i("BeWeather", "Received C2DM message");
		// Messages with no extras, or with any other action, are logged and otherwise ignored.
		if (intent.getExtras() != null) {
			if ("newadvisory".equals(intent.getExtras().getString("action"))) {
				WakefulIntentService.startWakefulServiceByClass(Weather.getInstance(), UpdateService.class);
			}
		}
		
	}

}

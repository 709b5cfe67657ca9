/*
 * Cancelling the dialog terminates the whole process with exit status 0, not just the activity.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

final class QuitCancelListener implements OnCancelListener {

	final MainActivity activity;

	QuitCancelListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		System.exit(0);
	}
}

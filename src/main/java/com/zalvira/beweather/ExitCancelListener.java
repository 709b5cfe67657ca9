/*
 * Cancelling the dialog this is attached to ends the whole process with status 0, not just the
 * dialog.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

final class ExitCancelListener implements OnCancelListener {

	final MainActivity activity;

	ExitCancelListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// exit(0) ends the process at once.
		System.exit(0);
	}
}

/*
 * Any button of the dialog it is attached to terminates the process with status 0, whatever the
 * index.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class QuitClickListener implements OnClickListener {

	final MainActivity activity;

	QuitClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// exit(0) ends the process at once.
		System.exit(0);
	}
}

/*
 * Dialog click listener that performs no action on any button; it holds the activity without
 * reading it.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class DismissDialogClickListener implements OnClickListener {

	final MainActivity activity;

	DismissDialogClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// no-op
	}
}

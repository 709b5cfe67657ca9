package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

/**
 * Cancelling this dialog opens dialog id 5 instead of simply closing.
 */
final class ShowDialog5CancelListener implements OnCancelListener {

	final MainActivity activity;

	ShowDialog5CancelListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showDialog(5);
	}
}

package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

/**
 * Cancelling this dialog opens the background dialog instead of simply closing.
 */
final class ShowBackgroundDialogCancelListener implements OnCancelListener {

	final MainActivity activity;

	ShowBackgroundDialogCancelListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Back or an outside touch cancels the dialog, so those paths also lead to the background
		// dialog.
		activity.showDialog(MainActivity.DIALOG_BACKGROUND);
	}
}

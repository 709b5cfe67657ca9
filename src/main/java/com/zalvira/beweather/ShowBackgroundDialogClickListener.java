package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Any button on this dialog opens the background dialog, whichever button was pressed.
 */
final class ShowBackgroundDialogClickListener implements OnClickListener {

	final MainActivity activity;

	ShowBackgroundDialogClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// showDialog creates the dialog through onCreateDialog on first use and reuses it on later
		// calls.
		activity.showDialog(MainActivity.DIALOG_BACKGROUND);
	}
}

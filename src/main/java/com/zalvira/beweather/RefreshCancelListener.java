/*
 * Cancelling this dialog still refreshes the activity's background by calling updateBackground.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

final class RefreshCancelListener implements OnCancelListener {

	final MainActivity activity;

	RefreshCancelListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.updateBackground();
	}
}

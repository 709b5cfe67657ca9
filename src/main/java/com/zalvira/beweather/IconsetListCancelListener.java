/*
 * Cancels the iconset list download with interruption when the user cancels its progress dialog.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class IconsetListCancelListener implements DialogInterface.OnCancelListener {
	
	final IconsetListLoader task;
	
	IconsetListCancelListener(IconsetListLoader task) {
		this.task = task;
	}

	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}

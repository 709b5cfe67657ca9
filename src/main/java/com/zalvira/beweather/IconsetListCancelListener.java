package com.zalvira.beweather;

import android.content.DialogInterface;

final class IconsetListCancelListener implements DialogInterface.OnCancelListener {
	
	final IconsetListLoader task;
	
	IconsetListCancelListener(IconsetListLoader iconsetlistloader) {
		task = iconsetlistloader;
	}

	public final void onCancel(DialogInterface dialoginterface) {
		task.cancel(true);
	}
}

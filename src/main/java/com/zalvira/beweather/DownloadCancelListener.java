/*
 * When the loading dialog is cancelled, cancels the radar download task and interrupts its worker
 * thread.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener
{
	final RadarImageDownloadTask task;

	DownloadCancelListener(RadarImageDownloadTask aTask)
	{
		task = aTask;
	}
	
	public final void onCancel(DialogInterface dialog)
	{
		task.cancel(true);
	}
}

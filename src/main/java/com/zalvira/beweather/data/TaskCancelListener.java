/*
 * When the progress dialog is cancelled, this cancels the install task with interruption, so the
 * task's onCancelled runs rather than onPostExecute.
 */
package com.zalvira.beweather.data;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener
{
	final InstallVideosTask	task;

	TaskCancelListener(InstallVideosTask task)
	{
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		task.cancel(true);
	}
}

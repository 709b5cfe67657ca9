/*
 * When the dialog is cancelled, this asks the task's WeatherVideos object to show its fallback
 * dialog, using that same object's context.
 */
package com.zalvira.beweather.data;

import android.content.DialogInterface;

final class InstallCancelListener implements DialogInterface.OnCancelListener
{
	final InstallVideosTask	task;

	InstallCancelListener(InstallVideosTask task)
	{
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		task.videos.showFallbackDialog(task.videos.context);
	}
}

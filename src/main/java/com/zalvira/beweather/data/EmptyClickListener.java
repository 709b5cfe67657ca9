/*
 * Click listener whose onClick does nothing, so the dialog button it is attached to does no extra
 * work of its own.
 */
package com.zalvira.beweather.data;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener
{
	final InstallVideosTask	task;

	EmptyClickListener(InstallVideosTask task)
	{
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}

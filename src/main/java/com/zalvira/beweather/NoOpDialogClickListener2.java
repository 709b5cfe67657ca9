package com.zalvira.beweather;

import android.content.DialogInterface;

/**
 * Dialog button that only dismisses.
 */
final class NoOpDialogClickListener2 implements DialogInterface.OnClickListener
{
	final WidgetConfigActivity activity;
	
	NoOpDialogClickListener2(WidgetConfigActivity aActivity)
	{
		activity = aActivity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		// intentionally do nothing
	}
}

/*
 * Dialog button handler for declining automatic updates; it leaves the autoupdate preference
 * unchanged and lets the dialog close.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class AutoUpdateDeclineListener implements DialogInterface.OnClickListener
{
	final WidgetConfigActivity activity;
	
	AutoUpdateDeclineListener(WidgetConfigActivity aActivity)
	{
		activity = aActivity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		// intentionally do nothing
	}
}

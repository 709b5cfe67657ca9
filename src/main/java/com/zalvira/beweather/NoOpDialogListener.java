/*
 * Dialog button handler that does nothing, so the button only closes the dialog; the activity
 * reference is stored but not read here.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener
{
	final WidgetConfigActivity activity;
	
	NoOpDialogListener(WidgetConfigActivity aActivity)
	{
		activity = aActivity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		// do nothing
	}
}

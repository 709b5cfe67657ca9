/*
 * When a configuration dialog is cancelled, reports a cancelled result to the caller and closes
 * the widget configuration activity.
 */
package com.zalvira.beweather;

import android.app.Activity;
import android.content.DialogInterface;

final class WidgetConfigCancelListener implements DialogInterface.OnCancelListener
{
	final WidgetConfigActivity activity;
	
	WidgetConfigCancelListener(WidgetConfigActivity aActivity)
	{
		activity = aActivity;
	}
	
	public final void onCancel(DialogInterface dialog)
	{
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}

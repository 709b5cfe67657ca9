/*
 * Dialog button handler that leaves widget configuration for the main app: it starts the main
 * activity, reports the configuration as cancelled to its caller, and finishes.
 */
package com.zalvira.beweather;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class OpenMainActivityListener implements DialogInterface.OnClickListener
{
	final WidgetConfigActivity activity;
	
	OpenMainActivityListener(WidgetConfigActivity aActivity)
	{
		activity = aActivity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		Intent mainIntent = new Intent(activity, MainActivity.class);
		activity.startActivity(mainIntent);
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}

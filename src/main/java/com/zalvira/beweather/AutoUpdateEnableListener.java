/*
 * Dialog button handler that turns automatic updates on by storing "enabled" under the autoupdate
 * preference, then confirms with a short toast over the widget configuration screen.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

final class AutoUpdateEnableListener implements DialogInterface.OnClickListener
{
	final WidgetConfigActivity activity;
	
	AutoUpdateEnableListener(WidgetConfigActivity aActivity)
	{
		activity = aActivity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		SharedPreferences.Editor editor = Weather.getInstance().getPreferences().edit();
		editor.putString("autoupdate", "enabled");
		// commit writes synchronously, so the setting is saved before the toast appears.
		editor.commit();
		Toast.makeText(activity, StringRes.autoUpdateEnabled, Toast.LENGTH_SHORT).show();
	}
}

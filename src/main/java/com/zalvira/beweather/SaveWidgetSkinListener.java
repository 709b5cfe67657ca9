/*
 * Dialog button handler that saves the chosen skin as the widget background: it stores the skin
 * path and name and switches the background type to bwskin on the configuration activity's
 * preferences.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class SaveWidgetSkinListener implements DialogInterface.OnClickListener
{
	final WidgetConfigActivity activity;
	final String skinPath;
	final String skinName;
	
	SaveWidgetSkinListener(WidgetConfigActivity aActivity, String aSkinPath, String aSkinName)
	{
		activity = aActivity;
		skinPath = aSkinPath;
		skinName = aSkinName;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		SharedPreferences.Editor p = activity.preferences.edit();
		p.putString("widgetbackground_bwskin", skinPath);
		p.putString("widgetbackground_bwskin_name", skinName);
		p.putString("widgetbackground_type", "bwskin");
		// One commit writes all three keys together, so the type is never set without the skin
		// path it refers to.
		p.commit();
	}
}

/*
 * Builds and posts the advisory status-bar notification from state kept in the shared preferences.
 * A stored type code chooses the title and text, and the stored location id is handed to the
 * advisory screen when the user taps the notification. Nothing is posted when the advisory notify
 * preference is off or the stored type is 0. Vibration, LED and sound each follow their own
 * preference, and the fixed id 1 makes each call replace the previous advisory notification rather
 * than add another.
 */
package com.zalvira.beweather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class AdvisoryNotificationHelper
{
	public static void postAdvisoryNotification(Context context)
	{
		SharedPreferences prefs = Weather.getInstance().getPreferences();
		
		// Defaults to true, so a user who never opened the setting still gets notifications.
		boolean isAdvisoryNotifyEnabled = prefs.getBoolean("advisorynotify", true);
		if (isAdvisoryNotifyEnabled == true)
		{
			// 0 = none, 1 = single advisory, 2 = several advisories at one location, 3 = several locations
			int notificationType = prefs.getInt("visiblenotification", 0);
			String notificationLocId = prefs.getString("visibilenotificationlastlocationid", "");
			String notificationLocName = prefs.getString("visibilenotificationlastlocationname", "");
			String notificationAdvEvent = prefs.getString("visibilenotificationlastadvisoryevent", "");
			int notificationAdvCount = prefs.getInt("visibilenotificationadvisorycount", 0);

			CharSequence contentTitle = "";
			CharSequence contentText = "";
			// Type 3 shows only the total count, e.g. 4 advisories over two locations gives
			// "Multiple Locations (4)"; type 2 shows the location name with its count; type 1
			// shows the name and the single event.
			if (notificationType == 3)
			{
				contentTitle = "BeWeather Advisories";
				contentText = "Multiple Locations (" + Integer.toString(notificationAdvCount) + ")";
			} else if (notificationType == 2)
			{
				contentTitle = "BeWeather Advisories";
				contentText = notificationLocName + " (" + Integer.toString(notificationAdvCount) + ")";
			} else if (notificationType == 1)
			{
				contentTitle = "BeWeather Advisory";
				contentText = notificationLocName + " - " + notificationAdvEvent;
			}

			if (notificationType != 0)
			{
				Intent advIntent = new Intent(context, AdvisoryActivity.class);
				// NEW_TASK is needed because the context may not be an activity; CLEAR_TASK
				// replaces any advisory screen already open.
				advIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				advIntent.putExtra("locationid", notificationLocId);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites
				// its extra, so a tap opens the latest stored location.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, advIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				Notification notification = new Notification(DrawableIds.advisoryNotificationIcon, "BeWeather Advisory", 
						java.lang.System.currentTimeMillis());
				boolean doVibrate = Weather.getInstance().getPreferences().getBoolean("advisoryvibrate", true);
				if (doVibrate == true)
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				boolean doFlash = Weather.getInstance().getPreferences().getBoolean("advisoryflashled", true);
				if (doFlash == true)
					notification.defaults |= Notification.DEFAULT_LIGHTS;
				String ringtoneUri = Weather.getInstance().getPreferences().getString("advisoryringtone", "");
				// An empty ringtone preference skips the custom sound; the defaults above never
				// include DEFAULT_SOUND, so the notification stays silent.
				if (!ringtoneUri.equals(""))
				{
					notification.sound = Uri.parse(ringtoneUri);
				}
				// Removed from the bar once tapped.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(context, contentTitle, 
						contentText, contentIntent);
				
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(1, notification);
			}
		}
	}
}

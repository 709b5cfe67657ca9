/*
 * Keeps an ongoing status-bar notification showing the current temperature for the location chosen
 * in preferences, or removes it when the feature is off or no location is set. The custom layout
 * shows location name, short description, temperature text and last-update age, with a small icon
 * chosen by temperature and icon colour. Missing current conditions fall back to placeholder text
 * and the default condition icon. Every post uses id 2, so each call replaces the previous one.
 */
package com.zalvira.beweather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.Location;

public final class TempNotificationHelper
{
	public static void updateTempNotification(Context context)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String locationId = Weather.getInstance().getPreferences().getString("tempnotifylocation", null);
				
		// Both the location id and the tempnotify flag are required; otherwise the else branch
		// cancels the notification.
		if (locationId != null && Weather.getInstance().getPreferences().getBoolean("tempnotify", false) == true)
		{
			Weather.getInstance().getPreferences();
			Location location = Weather.getInstance().getLocations().findLocation(locationId);
			// An id with no matching location neither posts nor cancels, leaving any earlier
			// notification in place.
			if (location != null)
			{
				Intent mainIntent = new Intent(context, MainActivity.class);
				mainIntent.putExtra("locationid", locationId);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				String description = "n/a";
				String formattedTemp = "--°";
				String lastUpdate = "-";
				String iconUrl = null;
				// 255 marks a missing temperature
				int temp = 255;
				Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.defaultConditionIcon);

				Condition currentConditions = location.getCurrentConditions();
				if (currentConditions != null)
				{
					description = currentConditions.getText("shortdesc");
					formattedTemp = currentConditions.getText("temperature");
					temp = currentConditions.getInt("temperature_i");
					lastUpdate = location.getUpdateAgeText(false);
					iconUrl = currentConditions.getText("icon");
					iconBitmap = Weather.getInstance().getWeatherIcons().getScaledBitmap(iconUrl, 64);
				}

				RemoteViews regularContentView = new RemoteViews(context.getPackageName(), LayoutIds.tempNotification);
	        	regularContentView.setImageViewBitmap(ViewIds.icon, iconBitmap);
	        	regularContentView.setTextViewText(ViewIds.locationName, location.getName());
	        	regularContentView.setTextViewText(ViewIds.description, description);
	            regularContentView.setTextViewText(ViewIds.temperature, formattedTemp);
	            regularContentView.setTextViewText(ViewIds.lastUpdate, lastUpdate);
	            
	            int mainTextColor = Weather.getInstance().getPreferences().getInt("tempnotifytextcolor", 0xff000000);
	            // Same colour at about half opacity, e.g. opaque black 0xff000000 becomes
	            // 0x7f000000, used for the update age.
	            int secondaryTextColor = Color.argb(127, Color.red(mainTextColor), Color.green(mainTextColor), Color.blue(mainTextColor));
	            regularContentView.setTextColor(ViewIds.locationName, mainTextColor);
	            regularContentView.setTextColor(ViewIds.description, mainTextColor);
	            regularContentView.setTextColor(ViewIds.temperature, mainTextColor);
	        	regularContentView.setTextColor(ViewIds.lastUpdate, secondaryTextColor);
	        	
		        String colorName = Weather.getInstance().getPreferences().getString("tempnotifyiconcolor", "white");

		        String iconName = null;
		        // Readings outside -40 to 120 map to the edge icons; inside, the minus sign
		        // becomes an underscore, e.g. -5 with white gives tempnotify__5_white and 72 gives
		        // tempnotify_72_white.
		        if (temp == 255)
		        {
		        	iconName = "tempnotify_na";
		        } else if (temp < -40)
		        {
		        	iconName = "tempnotify__41";
		        } else if (temp > 120)
		        {
		        	iconName = "tempnotify_121";
		        } else
		        {
		        	iconName = String.format("tempnotify_%d", temp);
		        	iconName = iconName.replace('-', '_');
		        }
		        
		        iconName += "_" + colorName;
		        
		        // getIdentifier returns 0 when no drawable has that name, so a missing icon or
		        // unknown colour falls back to the generic icon.
		        int iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
		        if (iconId == 0)
		        	iconId = DrawableIds.tempNotificationIcon;
				Notification notification = new Notification();
				notification.icon = iconId;
				notification.tickerText = description;
				notification.contentView = regularContentView;
				notification.contentIntent = contentIntent;
				// Ongoing and no-clear keep the user from swiping or clearing it away.
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notificationManager.notify(2, notification);
			}
		} else
		{
			notificationManager.cancel(2);
		}
	}
}

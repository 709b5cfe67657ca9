/*
 * Refreshes the temperature notification when either of the two location broadcast actions
 * arrives; both actions trigger the same refresh and all other actions are ignored.
 */
package com.zalvira.beweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvira.beweather.data.Locations;

public class LocationChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Locations.locationsChangedAction)) {
			TempNotificationHelper.updateTempNotification(context);
		} else if(intent.getAction().equals(Locations.locationChangedAction)) {
			TempNotificationHelper.updateTempNotification(context);
		}
	}

}

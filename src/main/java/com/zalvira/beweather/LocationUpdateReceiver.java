/*
 * Receives a location broadcast, cancels the location updates registered with an
 * ACTION_GPS_UPDATED broadcast, then starts UpdateService with the locationid extra set to "gps".
 */
package com.zalvira.beweather;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class LocationUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LocationManager locationManager = (LocationManager)Weather.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Intent gpsupdated = new Intent("com.zalvira.beweather.ACTION_GPS_UPDATED");
		// removeUpdates cancels only a PendingIntent that matches the registered one, so the
		// action and request code 0 must stay the same as where updates are requested.
		locationManager.removeUpdates(PendingIntent.getBroadcast(Weather.getInstance().getApplicationContext(), 0,
				gpsupdated , 0));

		Intent refresh=new Intent(context,
				UpdateService.class);
		refresh.putExtra("locationid", "gps");
		context.startService(refresh);
		   
	}

}

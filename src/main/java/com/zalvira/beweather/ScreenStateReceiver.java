package com.zalvira.beweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the widgets when the screen comes on, which brings the clocks up to date and starts
 * their minute ticks again; while the screen is off the widgets do not renew the ticks.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
	final WidgetScreenListenerService service;

	public ScreenStateReceiver(WidgetScreenListenerService aService) {
		service = aService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every other action, including screen off, is ignored.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			final Intent update = new Intent(WidgetBase.UPDATE_ACTION);
			// setPackage limits delivery to this app's own receivers.
			update.setPackage(service.getPackageName());
			service.sendBroadcast(update);
		}
	}
}

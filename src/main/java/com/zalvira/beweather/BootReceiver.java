/*
 * On any broadcast it receives, it reposts the advisory notification and starts UpdateService
 * through WakefulIntentService. It then re-registers for cloud messages and refreshes the
 * temperature notification.
 */
package com.zalvira.beweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvira.util.WakefulIntentService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		AdvisoryNotificationHelper.postAdvisoryNotification(context);

		WakefulIntentService.startWakefulServiceByClass(Weather.getInstance(), UpdateService.class);
		Weather.getInstance().registerC2dm();

		TempNotificationHelper.updateTempNotification(context);
		
	}

}

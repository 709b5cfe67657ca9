package com.zalvira.beweather;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

// Screen on/off broadcasts can't be received through manifest entries, so
// this service registers a broadcast receiver for them at runtime
public class WidgetScreenListenerService extends Service {
	/**
	 * A single binder instance is returned to all clients.
	 */
	private final IBinder binder=new WidgetScreenBinder(this);
	private BroadcastReceiver receiver;

	@Override
	public void onCreate() {
		// register an intent handler for receiving notification about a change of state to the screen
		final IntentFilter filter=new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		receiver=new ScreenStateReceiver(this);
		// Unregistered in onDestroy, so a restarted service holds only its own receiver.
		this.registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Sticky so the system restarts the service and the screen receiver is registered again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		this.unregisterReceiver(receiver);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return this.binder;
	}
}

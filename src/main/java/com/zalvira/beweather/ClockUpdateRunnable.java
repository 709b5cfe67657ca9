/*
 * Refreshes the location name and title, then reschedules the activity's refreshRunnable for the
 * next whole minute.
 */
package com.zalvira.beweather;

final class ClockUpdateRunnable implements Runnable {

	final MainActivity activity;

	ClockUpdateRunnable(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.updateLocationName();
		activity.updateTitle();
		long delay = 60000L - (System.currentTimeMillis() % 60000L);
		// Example: at 59500 ms past the minute the 500 ms remainder is replaced by 60000.
		if (delay <= 1000L) delay = 60000L;

		activity.handler.postDelayed(activity.refreshRunnable, delay);
	}
}

/*
 * Adapts the activity's runTask() into a Runnable that can be posted or scheduled.
 */
package com.zalvira.beweather;

final class ActivityTaskRunnable implements Runnable {

	final MainActivity activity;

	ActivityTaskRunnable(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.runTask();
	}
}

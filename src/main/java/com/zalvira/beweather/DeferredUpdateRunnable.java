/*
 * Runs the activity's deferred update once the workspace stops scrolling, re-posting
 * delayedRefresh every 250 ms until then.
 */
package com.zalvira.beweather;

final class DeferredUpdateRunnable implements Runnable {

	final MainActivity activity;

	DeferredUpdateRunnable(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.workspaceView.isScrolling()) {
			activity.handler.postDelayed(activity.delayedRefresh, 250);
		} else {
			activity.runDeferredUpdate();
		}
	}
}

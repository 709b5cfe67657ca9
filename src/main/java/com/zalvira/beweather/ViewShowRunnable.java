/*
 * Sets the forecast bar shadow visible, reaching the activity through the show animation listener
 * that owns it.
 */
package com.zalvira.beweather;

import android.view.View;

final class ViewShowRunnable implements Runnable {

	final ForecastBarShowAnimationListener owner;

	ViewShowRunnable(ForecastBarShowAnimationListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.activity.forecastBarShadow.setVisibility(View.VISIBLE);
	}
}

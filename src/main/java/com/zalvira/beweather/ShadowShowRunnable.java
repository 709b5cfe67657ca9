/*
 * Makes the forecast bar shadow visible, reaching the activity through the hide animation listener
 * that posted it.
 */
package com.zalvira.beweather;

import android.view.View;

final class ShadowShowRunnable implements Runnable {

	final ForecastBarHideAnimationListener owner;

	ShadowShowRunnable(ForecastBarHideAnimationListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.activity.forecastBarShadow.setVisibility(View.VISIBLE);
	}
}

package com.zalvira.beweather;

import android.view.View;

/**
 * Makes the forecast bar shadow visible.
 */
final class MenuShowRunnable implements Runnable {

	final MenuHideAnimationListener owner;

	MenuShowRunnable(MenuHideAnimationListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.activity.forecastBarShadow.setVisibility(View.VISIBLE);
	}
}

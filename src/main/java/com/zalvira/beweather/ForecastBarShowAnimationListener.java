package com.zalvira.beweather;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Shows the forecast bar shadow once the bar's show animation ends.
 */
final class ForecastBarShowAnimationListener implements AnimationListener {

	final MainActivity activity;

	ForecastBarShowAnimationListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// no-op
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Posted instead of run directly, so the shadow appears after the current animation
		// callback returns.
		activity.handler.post(new ViewShowRunnable(this));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		// no-op
	}
}

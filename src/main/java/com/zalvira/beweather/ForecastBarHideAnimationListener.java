/*
 * After the forecast bar's hide animation ends, removes the bar from layout and posts a runnable
 * that shows its shadow. On Honeycomb or later, the options menu is rebuilt.
 */
package com.zalvira.beweather;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class ForecastBarHideAnimationListener implements AnimationListener {

	final MainActivity activity;

	ForecastBarHideAnimationListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// no-op
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.forecastBar.setVisibility(View.GONE);
		// Posted to the shadow view's queue so it becomes visible on a later pass.
		activity.forecastBarShadow.post(new ShadowShowRunnable(this));

		// invalidateOptionsMenu exists only from API 11, so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.invalidateOptionsMenu();
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		// no-op
	}
}

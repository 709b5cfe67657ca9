/*
 * Hides the faded view once the fade-out ends, reaching it through the FadeOutRunnable owner and
 * its background image listener.
 */
package com.zalvira.beweather;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class FadeOutAnimationListener implements AnimationListener {

	final FadeOutRunnable owner;

	FadeOutAnimationListener(FadeOutRunnable owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// no-op
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// GONE rather than INVISIBLE, so the hidden view no longer takes layout space.
		owner.owner.view.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		// no-op
	}
}

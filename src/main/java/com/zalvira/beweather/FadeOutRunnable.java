/*
 * Fades the background image listener's view from fully opaque to transparent over 250 ms, then
 * hands the end to FadeOutAnimationListener.
 */
package com.zalvira.beweather;

import android.view.animation.AlphaAnimation;

final class FadeOutRunnable implements Runnable {

	final BackgroundImageAnimationListener owner;

	FadeOutRunnable(BackgroundImageAnimationListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
		fadeOut.setDuration(250);

		owner.view.startAnimation(fadeOut);
		fadeOut.setAnimationListener(new FadeOutAnimationListener(this));
	}
}

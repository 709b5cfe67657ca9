/*
 * When the animation on the given view ends, points the activity's background video at the file,
 * or stops playback if there is none. It then fades the view out after a 250 ms delay through
 * FadeOutRunnable.
 */
package com.zalvira.beweather;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import java.io.File;

final class BackgroundImageAnimationListener implements AnimationListener {

	final MainActivity activity;
	final File file;
	final View view;

	BackgroundImageAnimationListener(MainActivity activity, File file, View view) {
		super();
		this.activity = activity;
		this.file = file;
		this.view = view;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// no-op
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// A null or no longer existing file stops playback instead of handing a missing path to
		// the video view.
		if ((file != null) && file.exists()) {
			String path = file.getAbsolutePath();
			activity.backgroundVideoView.setVideoPath(path);
		} else {
			activity.backgroundVideoView.stopPlayback();
		}

		view.postDelayed(new FadeOutRunnable(this), 250);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		// no-op
	}
}

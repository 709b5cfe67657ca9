/*
 * When a fade animation ends, forces the background view's alpha to 255 (fully opaque) and
 * invalidates the view so it redraws; start and repeat events are ignored.
 */
package com.zalvira.beweather;

import android.view.animation.Animation;

final class BackgroundViewAnimationListener implements Animation.AnimationListener {

  final BackgroundView backgroundView;

  BackgroundViewAnimationListener(final BackgroundView backgroundView) {
    this.backgroundView = backgroundView;
  }
  
  public final void onAnimationEnd(final Animation animation) {
      backgroundView.alpha = 255;
      backgroundView.invalidate();
  }

  public final void onAnimationRepeat(final Animation animation) { /* Do nothing */ }

  public final void onAnimationStart(final Animation animation) { /* Do nothing */ }

}

/*
 * Animation that moves nothing itself: each frame writes an alpha from 0 to 255 into the
 * background view, and both will-change queries report false.
 */
package com.zalvira.beweather;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class BackgroundViewFadeAnimation extends Animation {

  final BackgroundView backgroundView;

  BackgroundViewFadeAnimation(final BackgroundView backgroundView) {
    super();
    this.backgroundView = backgroundView;
  }

  protected final void applyTransformation(final float interpolatedTime,
      final Transformation t) {
    // Alpha scales linearly with the interpolated time; for example, 0.5 gives (int) 127.5 = 127,
    // because the cast truncates.
    backgroundView.alpha = (int) (interpolatedTime * 255);
  }

  @Override
  public final void initialize(final int width, final int height,
      final int parentWidth, final int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
  }

  @Override
  public final boolean willChangeBounds() {
    return false;
  }

  @Override
  public final boolean willChangeTransformationMatrix() {
    return false;
  }

}

package com.zalvira.beweather;

final class BackgroundViewCrossfadeRunnable implements Runnable {
  
  final BackgroundView backgroundView;

  BackgroundViewCrossfadeRunnable(final BackgroundView backgroundView) {
    this.backgroundView = backgroundView;
  }
  
  /**
   * The outgoing image moves to nextBitmap and the pending one becomes current. This swap happens
   * before the fade restarts.
   */
  public final void run() {
    // Clear any previous animation that we might be running
    backgroundView.clearAnimation();
    // Set current and next images
    backgroundView.nextBitmap = backgroundView.currentBitmap;
    backgroundView.currentBitmap = backgroundView.pendingBitmap;
    // Reset the animation, just in case it has been running before
    backgroundView.fadeAnimation.reset();
    // Start new animation
    backgroundView.startAnimation(backgroundView.fadeAnimation);
  }

}

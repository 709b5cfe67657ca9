/*
 * Runnable posted by the completion listener on BlackBerry devices; it restarts the video by
 * calling start on the media player of that listener's view.
 */
package com.zalvira.beweather;

final class BackgroundVideoCompletionRestarter implements Runnable {

  final BackgroundVideoCompletionListener completionListener;
  
  BackgroundVideoCompletionRestarter(final BackgroundVideoCompletionListener completionListener) {
    this.completionListener = completionListener;
  }
  
  public final void run() {
    completionListener.videoView.mediaPlayer.start();
  }

}

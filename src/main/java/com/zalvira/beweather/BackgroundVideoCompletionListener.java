/*
 * On completion, queues a restart of the view's player only when the device model contains
 * "BlackBerry"; on other devices the video stays stopped.
 */
package com.zalvira.beweather;

import android.media.MediaPlayer;
import android.os.Build;

final class BackgroundVideoCompletionListener implements MediaPlayer.OnCompletionListener {

  final BackgroundVideoView videoView;

  BackgroundVideoCompletionListener(final BackgroundVideoView videoView) {
    this.videoView = videoView;
  }

  public final void onCompletion(final MediaPlayer mp) {
    // HACK: restarts playback on BlackBerry devices
    if (Build.MODEL.indexOf("BlackBerry") != -1) {    	
      // Posting runs the restart later on the view's thread, after this callback has returned.
      videoView.post(new BackgroundVideoCompletionRestarter(this));
    }
  }

}

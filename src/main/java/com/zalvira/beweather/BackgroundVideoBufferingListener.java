/*
 * Copies each buffering update from the media player into the video view's bufferPercentage field,
 * overwriting the previous value.
 */
package com.zalvira.beweather;

import android.media.MediaPlayer;

final class BackgroundVideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

  final BackgroundVideoView videoView;

  BackgroundVideoBufferingListener(final BackgroundVideoView videoView) {
    this.videoView = videoView;
  }

  public final void onBufferingUpdate(MediaPlayer mp, int percent) {
    videoView.bufferPercentage = percent;
  }

}

/*
 * On a player error, moves the video view into its error state, releases the player, hides any
 * controller, and then offers the error to the view's own error listener.
 */
package com.zalvira.beweather;

import android.media.MediaPlayer;

final class BackgroundVideoErrorListener implements MediaPlayer.OnErrorListener {

  final BackgroundVideoView videoView;

  BackgroundVideoErrorListener(final BackgroundVideoView videoView) {
    this.videoView = videoView;
  }

  public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
    videoView.currentState = BackgroundVideoView.STATE_ERROR;

    videoView.releasePlayer(true);
    if (videoView.mediaController != null) {
      videoView.mediaController.hide();
    }
    // No error dialog is shown; the resources are only fetched
    if ((videoView.errorListener == null || !videoView.errorListener.onError(videoView.mediaPlayer, what, extra)) && videoView.getWindowToken() != null) {
      videoView.getContext().getResources();
    }
    // Returning true marks the error as handled, so MediaPlayer does not go on to call the
    // completion listener.
    return true;
  }

}

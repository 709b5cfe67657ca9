/*
 * Ties the player to the surface's lifetime: creation resumes a suspended player or opens the
 * video, a change starts playback once the sizes match, and destruction drops the holder and
 * releases the player unless it is suspended.
 */
package com.zalvira.beweather;

import android.view.SurfaceHolder;

final class BackgroundVideoSurfaceCallback implements SurfaceHolder.Callback {

  final BackgroundVideoView videoView;

  BackgroundVideoSurfaceCallback(final BackgroundVideoView videoView) {
    this.videoView = videoView;
  }

  public final void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
    videoView.surfaceWidth = w;
    videoView.surfaceHeight = h;
    boolean isValidState = (videoView.targetState == BackgroundVideoView.STATE_PLAYING);
    // Playback waits until the surface matches the video exactly; for example, a 640x360 video on
    // a 1280x720 surface does not start from this call.
    boolean hasValidSize = (videoView.videoWidth == w && videoView.videoHeight == h);
    if (videoView.mediaPlayer != null && isValidState && hasValidSize) {
      if (videoView.seekWhenPrepared != 0) {
        videoView.seekTo(videoView.seekWhenPrepared);
      }
      videoView.start();
      if (videoView.mediaController != null) {
        if (videoView.mediaController.isShowing()) {
          videoView.mediaController.hide();
        }
        videoView.mediaController.show();
      }
    }
  }

  public final void surfaceCreated(final SurfaceHolder holder) {
    videoView.surfaceHolder = holder;

    // Only a suspended player with resume requested is reattached to the new surface; every other
    // case opens the video anew.
    if (videoView.mediaPlayer != null && videoView.currentState == 6 /* suspended */ && videoView.targetState == 7 /* resume */) {
      videoView.mediaPlayer.setDisplay(videoView.surfaceHolder);
      videoView.resume();
    } else {
      videoView.openVideo();
    }
  }

  public final void surfaceDestroyed(final SurfaceHolder holder) {
    // after we return from this we can't use the surface any more
    videoView.surfaceHolder = null;
    if (videoView.mediaController != null) { videoView.mediaController.hide(); } 
    // A suspended player is kept so it can be reattached when a surface is created again.
    if (videoView.currentState != 6 /* suspended */) {
      videoView.releasePlayer(true);
    }
  }

}

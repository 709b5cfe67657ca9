package com.zalvira.beweather;

import android.media.MediaPlayer;

/**
 * Relays the player's prepared event into the view's state, applies any pending seek, sizes the
 * surface, and starts playback when the target state asks for it.
 */
final class BackgroundVideoPreparedListener implements MediaPlayer.OnPreparedListener {

  final BackgroundVideoView videoView;

  BackgroundVideoPreparedListener(final BackgroundVideoView videoView) {
    this.videoView = videoView;
  }

  public final void onPrepared(final MediaPlayer mp) {
    // The state moves to prepared before any listener runs, so a client listener sees the view as
    // prepared.
    videoView.currentState = 2; // prepared

    if (videoView.preparedListener != null) {
      // The client listener gets the view's own player field, not the mp argument.
      videoView.preparedListener.onPrepared(videoView.mediaPlayer);
    }

    if (videoView.mediaController != null) {
      videoView.mediaController.setEnabled(true);
    }
    // The size is recorded before the comparison below; a width or height of 0 means it is not
    // known yet.
    videoView.videoWidth = mp.getVideoWidth();
    videoView.videoHeight = mp.getVideoHeight();


    // A position requested before preparation; 0 means no seek is pending.
    int seekToPosition = videoView.seekWhenPrepared;
    if (seekToPosition != 0) {
      videoView.seekTo(seekToPosition);
    }
    if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
      // When the surface size changes, surfaceChanged fires and playback starts there instead of
      // here.
      videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);

      if (videoView.surfaceWidth == videoView.videoWidth && videoView.surfaceHeight == videoView.videoHeight) {
        // We didn't actually change the size (it was already at the size
        // we need), so we won't get a "surface changed" callback, so
        // start the video here instead of in the callback.
        if (videoView.targetState == BackgroundVideoView.STATE_PLAYING) {
          videoView.start();
          if (videoView.mediaController != null) {
            videoView.mediaController.show();
          }
        } else if (!videoView.isPlaying() && (seekToPosition != 0 || videoView.getCurrentPosition() > 0)) {
          if (videoView.mediaController != null) {
            // Show the media controls when we're paused into a video and make 'em stick.
            videoView.mediaController.show(0);
          }
        }
      }
    } else {
      // We don't know the video size yet, but should start anyway.
      // The video size might be reported to us later.
      if (this.videoView.targetState == BackgroundVideoView.STATE_PLAYING) {
        videoView.start();
      }
    }

    
  }


}

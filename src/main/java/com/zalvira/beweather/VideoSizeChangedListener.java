/*
 * Copies the video's size from the media player into the background video view and fixes its
 * surface to that size, skipping the resize while either dimension is 0.
 */
package com.zalvira.beweather;

import android.media.MediaPlayer;

final class VideoSizeChangedListener implements
		MediaPlayer.OnVideoSizeChangedListener
{
	final BackgroundVideoView videoView;
	
	VideoSizeChangedListener(BackgroundVideoView aVideoView)
	{
		videoView = aVideoView;
	}

	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		videoView.videoWidth = mp.getVideoWidth();
		videoView.videoHeight = mp.getVideoHeight();
		if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
			videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);
		}
	}
}

/*
 * A SurfaceView that plays a video through MediaPlayer, looping where allowed, and offers the
 * standard MediaController controls. It keeps two states: currentState, which is what the player
 * has reached, and targetState, which is what callers last asked for. This way start, pause and
 * seekTo calls made before preparation finishes are kept rather than lost. openVideo builds a
 * player only when both a URI and surfaceHolder exist, and this class never assigns surfaceHolder
 * itself. Stopped or reset players are handed to a new MediaPlayerReleaser thread, and separate
 * listener classes read and write the package-visible fields.
 */
package com.zalvira.beweather;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;
import java.util.Map;

public class BackgroundVideoView extends SurfaceView implements MediaController.MediaPlayerControl
{
	/**
	 * The prepared state (2) has no constant here. isInPlaybackState treats every state other than
	 * error, idle and preparing as playable.
	 */
	static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;

	int surfaceWidth;
	int surfaceHeight;
	/**
	 * Zero until a size is reported; while zero, onMeasure gives 0 under an UNSPECIFIED spec and
	 * the spec's own size otherwise.
	 */
	int videoWidth;
	int videoHeight;
	
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;
	
	/**
	 * targetState is kept through openVideo's reopen, so a start requested before the surface
	 * existed still counts.
	 */
	int currentState = STATE_IDLE;
	int targetState = STATE_IDLE;
	
	int bufferPercentage;
	/**
	 * Milliseconds to seek to once prepared; 0 means no pending seek.
	 */
	int seekWhenPrepared;
	
	MediaController mediaController;

	public BackgroundVideoView(Context context)
	{
		super(context);
		initVideoView();
	}

	public BackgroundVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initVideoView();
	}

	public BackgroundVideoView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		initVideoView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// getDefaultSize takes the spec size for AT_MOST and EXACTLY and uses the video size only
		// when UNSPECIFIED, so the view fills its bounds instead of keeping the video's aspect
		// ratio.
		int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
		int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
		
		setMeasuredDimension(width, height);
	}
	
	private void initVideoView()
	{
		// Puts this surface above other surface views while staying below the window, so ordinary
		// views drawn over it remain visible.
		this.setZOrderMediaOverlay(true);
		
		videoWidth = 0;
		videoHeight = 0;
		
		// Registers for surface events; until surfaceHolder is set, openVideo returns without
		// building a player.
		getHolder().addCallback(surfaceCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;
		
		// Both flags are off, and openVideo also turns off screen-on while playing, so this view
		// does not hold the display awake.
		getHolder().setKeepScreenOn(false);
		setKeepScreenOn(false);
	}

	private Uri videoUri;
	private Map headers;

	public final void setVideoPath(String path)
	{
		final Uri pathUri = Uri.parse(path);
		
		// Reopens only when the path changed or nothing is playing; calling again with the path
		// already playing leaves playback alone.
		if(!pathUri.equals(videoUri) || !isPlaying())
		{
			videoUri = pathUri;
			headers = null;
			seekWhenPrepared = 0;
			openVideo();
			requestLayout();
			invalidate();
			// Right after an asynchronous prepare the player is still preparing, so this call
			// usually only records PLAYING as the target.
			start();
		}
	}

	public final void stopPlayback()
	{
		if(mediaPlayer != null)
		{
			mediaPlayer.stop();
			// The stopped player goes to the releaser thread, and the field is cleared so later
			// calls see no player.
			restartPlayerThread(mediaPlayer);
			mediaPlayer = null;
			currentState = STATE_IDLE;
			targetState = STATE_IDLE;
		}
	}

	MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new VideoSizeChangedListener(this);

	MediaPlayer.OnPreparedListener onPreparedListener = new BackgroundVideoPreparedListener(this);

	private MediaPlayer.OnCompletionListener completionListener = new BackgroundVideoCompletionListener(this);

	private MediaPlayer.OnErrorListener internalErrorListener = new BackgroundVideoErrorListener(this);
	
	private MediaPlayer.OnBufferingUpdateListener bufferingListener = new BackgroundVideoBufferingListener(this);

	/**
	 * -1 means unknown; getDuration caches the first positive value it reads.
	 */
	private int duration;
	
	MediaPlayer.OnPreparedListener preparedListener;

	MediaPlayer.OnErrorListener errorListener;

	String TAG = "VideoView";
	
	// recreate the player
	final void openVideo()
	{
		if(videoUri == null || surfaceHolder == null)
		{
			return;
		}
		// Passing false keeps targetState, so a start or pause requested earlier survives the
		// reopen.
		releasePlayer(false);
		
		try
		{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(onPreparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
			duration = -1;
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(internalErrorListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			bufferPercentage = 0;
			mediaPlayer.setDataSource(getContext(), videoUri);
			mediaPlayer.setDisplay(this.surfaceHolder);
			mediaPlayer.setScreenOnWhilePlaying(false);
			// Preparation finishes asynchronously and is reported to onPreparedListener; until
			// then isInPlaybackState is false.
			mediaPlayer.prepareAsync();
			
			// Looping is not enabled on BlackBerry devices
			if(Build.MODEL.indexOf("BlackBerry") == -1)
			{
				mediaPlayer.setLooping(true);
			}
			currentState = STATE_PREPARING;
			
			// we don't set the target state here either, but preserve the
			// target state that was there before.
			if(mediaPlayer != null && this.mediaController != null)
			{
				mediaController.setMediaPlayer(this);
				// The controller anchors to the parent when that is a View, otherwise to this
				// view.
				View anchorView = this.getParent() instanceof View ? (View)this.getParent() : this;
				mediaController.setAnchorView(anchorView);
				// The state was just set to PREPARING, so the controller starts out disabled.
				mediaController.setEnabled(isInPlaybackState());
			}
		}
		catch (IOException ex)
		{
			// A failed open marks both states as error and reports MEDIA_ERROR_UNKNOWN through the
			// internal error listener, the same path as a player error.
			Log.w(TAG, "Unable to open content: " + videoUri, ex);
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		
		catch (IllegalArgumentException ex)
		{
			Log.w(TAG, "Unable to open content: " + videoUri, ex);
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}

	// SurfaceHolder.Callback
	SurfaceHolder.Callback surfaceCallback = new BackgroundVideoSurfaceCallback(this);
	
	/**
	 * Opens the video again on a new surface.
	 */
	final void resume()
	{
		openVideo();
	}

	public static void emptyHook()
	{
	}
	
	private Thread playerThread;
	
	// Hands the player to a new background thread, interrupting any previous one
	private void restartPlayerThread(MediaPlayer m)
	{
		try
		{
			// Interrupts any previous releaser before starting a new one for m; exceptions from
			// either step are swallowed.
			if(playerThread != null)
			{
				playerThread.interrupt();
				playerThread = null;
			}
		}
		catch (Exception e) {}
		
		try
		{
			playerThread = new MediaPlayerReleaser(m);
			playerThread.start();
		}
		catch (Exception e) {}
	}
	
	/*
	 * Release resources held by the player.
	 */
	void releasePlayer(boolean clearTargetState)
	{
		if(mediaPlayer != null)
		{
			// reset returns the player to its idle state before it is handed off; stopPlayback
			// uses stop instead and always clears targetState.
			mediaPlayer.reset();
			restartPlayerThread(mediaPlayer);
			mediaPlayer = null;
			currentState = STATE_IDLE;
			if(clearTargetState)
			{
				targetState  = STATE_IDLE;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(isInPlaybackState() && this.mediaController != null)
		{
			toggleControllerVisibility();
		}
		// Returning false leaves the event unconsumed, so the parent can still handle it.
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev)
	{
		if(isInPlaybackState() && this.mediaController != null)
		{
			toggleControllerVisibility();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back, volume, menu and call keys are never intercepted here and always reach super.
		boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK &&
				keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
				keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
				keyCode != KeyEvent.KEYCODE_MENU &&
				keyCode != KeyEvent.KEYCODE_CALL &&
				keyCode != KeyEvent.KEYCODE_ENDCALL;

		if(isInPlaybackState() && isKeyCodeSupported && this.mediaController != null)
		{
			// Play/pause toggles playback: a playing video pauses and shows the controls, a
			// stopped one starts and hides them, and the event is consumed.
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
				keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
			{
				if (mediaPlayer.isPlaying())
				{
					pause();
					mediaController.show();
				}
				else
				{
					start();
					mediaController.hide();
				}
				return true;
			}
			else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				&& mediaPlayer.isPlaying())
			{
				// Stop only pauses, and only while playing; the event still passes on to super
				// afterwards.
				pause();
				mediaController.show();
			}
			else
			{
				// Any other supported key, including stop while not playing, just toggles the
				// controls.
				toggleControllerVisibility();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void toggleControllerVisibility()
	{
		if(mediaController.isShowing())
		{
			mediaController.hide();
		}
		else
		{
			mediaController.show();
		}
	}

	@Override
	public int getAudioSessionId()
	{
		return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
	}

	@Override
	public boolean isPlaying()
	{
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	@Override
	public int getCurrentPosition()
	{
		if(isInPlaybackState())
		{
			return mediaPlayer.getCurrentPosition();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public int getDuration()
	{
		if(isInPlaybackState())
		{
			// Only a positive duration is cached, so a zero or negative result is queried again
			// next time; outside playback it resets to -1.
			if(duration > 0)
			{
				return duration;
			}
			else
			{
				duration = mediaPlayer.getDuration();
				return duration;
			}
		}
		else
		{
			duration = -1;
			return duration;
		}
	}

	@Override
	public void seekTo(int msec)
	{
		// Before the player is prepared the position is stored instead, and a seek made during
		// playback clears any stored one.
		if(isInPlaybackState())
		{
			mediaPlayer.seekTo(msec);
			seekWhenPrepared = 0;
		}
		else
		{
			seekWhenPrepared = msec;
		}
	}

	private boolean canPauseFlag;
	private boolean canSeekBackwardFlag;
	private boolean canSeekForwardFlag;
	
	@Override
	public void start()
	{
		if(isInPlaybackState())
		{
			mediaPlayer.start();
			currentState = STATE_PLAYING;
		}
		// Set even when the player isn't ready, so the request is remembered for after
		// preparation.
		targetState = STATE_PLAYING;
	}

	@Override
	public void pause()
	{
		// Pausing a player that is not playing only updates targetState.
		if(isInPlaybackState() && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			currentState = STATE_PAUSED;
		}
		targetState = STATE_PAUSED;
	}
	
	@Override
	public int getBufferPercentage()
	{
		// Holds the last value stored by the buffering listener, reset to 0 whenever openVideo
		// builds a player.
		if(mediaPlayer != null)
		{
			return bufferPercentage;
		}
		return 0;
	}

	private boolean isInPlaybackState()
	{
		// True for prepared, playing and paused, as well as any other unlisted state, provided a
		// player exists.
		return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
	}

	@Override
	public boolean canPause()
	{
		return canPauseFlag;
	}

	@Override
	public boolean canSeekBackward()
	{
		return canSeekBackwardFlag;
	}

	@Override
	public boolean canSeekForward()
	{
		return canSeekForwardFlag;
	}
}

/*
 * Releases a MediaPlayer on a thread of its own; if release throws, a warning is logged and a
 * preference flag is switched from true to false.
 */
package com.zalvira.beweather;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

final class MediaPlayerReleaser extends Thread {
	
	private MediaPlayer player;
	
	public MediaPlayerReleaser(MediaPlayer player) {
		this.player = player;
	}
	
	/** {@inheritDoc} */
	public final void run() {
		try {
			player.release();
		} catch (Exception e) {
			Log.w("BeWeather", "MediaPlayer.release() didn't finish in time and was killed");
			SharedPreferences prefs = Weather.getInstance().getPreferences();
			/* Collect preference values */
			boolean mediaPlayerReleaseTimeout =
				prefs.getBoolean("_mediaplayerreeleasetimeout", true);
			// The flag defaults to true, so the first failure writes false, and later failures
			// find it already false and skip the write.
			if (mediaPlayerReleaseTimeout) {
				SharedPreferences.Editor editor =
					Weather.getInstance().getPreferences().edit();
				editor.putBoolean("_mediaplayerreeleasetimeout", false);
				editor.commit();
			}
		}
	}
	
}

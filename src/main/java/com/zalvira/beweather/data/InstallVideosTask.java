/*
 * Installs thirty weather animation videos into a Videos folder on external storage on a
 * background thread, while holding a full wake lock and, when an upgrade is needed, showing a
 * horizontal progress dialog. onPreExecute takes the wake lock and decides whether to show
 * progress. installVideos copies the videos out of raw resources when a "wvideo_na" raw resource
 * exists, and otherwise downloads them, publishing a step count out of 30 before each file. On
 * success it stores the supported version in preferences and creates a version marker file; on
 * failure it records the exception instead. Whichever of onPostExecute or onCancelled runs then
 * dismisses the dialog and releases the lock, and shows either an error dialog or the fallback
 * dialog.
 */
package com.zalvira.beweather.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.zalvira.beweather.StringRes;
import com.zalvira.beweather.Weather;

import java.io.File;

final class InstallVideosTask extends AsyncTask<Object, Object, Object>
{
	/**
	 * Created only in onPreExecute when shouldShowProgress is true, so it stays null when no
	 * progress is shown.
	 */
	private ProgressDialog			progressDialog;
	/**
	 * Acquired in onPreExecute and released in whichever of onPostExecute or onCancelled runs, so
	 * each run releases it once.
	 */
	private PowerManager.WakeLock	wakeLock;
	/**
	 * Set on the worker thread when installVideos fails, then read in onPostExecute on the UI
	 * thread to decide whether to show the error dialog.
	 */
	private Exception				error;

	/**
	 * Decided in onPreExecute from needsVideoUpgrade, then passed to every copy or download call
	 * and used to decide whether the dialog exists.
	 */
	boolean							shouldShowProgress	= false;
	/**
	 * Supplies the context, the screen width and height, the copy and download helpers, and the
	 * fallback dialog.
	 */
	final WeatherVideos				videos;

	InstallVideosTask(WeatherVideos videos)
	{
		super();
		this.videos = videos;
	}

	/**
	 * Runs on the worker thread. The result is always null, so failures reach onPostExecute only
	 * through the error field.
	 */
	@Override
	protected final Object doInBackground(Object[] params)
	{
		return installVideos();
	}

	/**
	 * Runs on the UI thread after a run that was not cancelled.
	 */
	@Override
	protected final void onPostExecute(Object result)
	{
		// When no progress dialog was created, dismiss throws on the null field, and the empty
		// catch swallows that so the wake lock below is still released.
		try
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		catch (Exception ignored)
		{
		}
		// release the wake lock
		wakeLock.release();
		// The message includes the exception's own message. The dismiss button does nothing extra,
		// and cancelling the alert, for example with the back key, shows the fallback dialog
		// through InstallCancelListener.
		if (error != null)
			// something went wrong
			new AlertDialog.Builder(videos.context).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(StringRes.videoErrorTitle)
					.setMessage(videos.context.getString(StringRes.videoErrorMessage, error.getMessage()))
					.setNegativeButton(StringRes.dismissLabel, new EmptyClickListener(this))
					.setOnCancelListener(new InstallCancelListener(this)).show();
	}

	/**
	 * Each published value is a {position, total} pair. For example, {16, 30} sets the bar's
	 * maximum to 30 and its position to 16.
	 */
	@Override
	protected final void onProgressUpdate(Object[] progress)
	{
		// The cast holds because every publishProgress call in installVideos passes an Integer[],
		// which becomes the varargs array itself.
		Integer[] count = (Integer[]) progress;
		// update percent completed
		if (progressDialog != null && count.length >= 2 && count[1] != -1)
		{
			int progressPosition = count[0];
			int total = count[1];
			progressDialog.setMax(total);
			progressDialog.setProgress(progressPosition);
		}
	}

	/**
	 * Runs on the UI thread before doInBackground, so the lock and the dialog exist before any
	 * file work starts.
	 */
	@Override
	protected final void onPreExecute()
	{
		// keep the device awake while installing
		wakeLock = ((PowerManager) videos.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "com.zalvira.beweather.WeatherVideos.InstallWeatherVideosTask");
		wakeLock.acquire();
		// show progress only when the videos need an upgrade
		shouldShowProgress = WeatherVideos.needsVideoUpgrade();
		if (shouldShowProgress)
		{
			// create progress dialog
			progressDialog = new ProgressDialog(videos.context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Downloading Animations..."); //$NON-NLS-1$
			// Cancelling the dialog calls cancel(true) on this task, which leads to onCancelled
			// running instead of onPostExecute.
			progressDialog.setOnCancelListener(new TaskCancelListener(this));
			progressDialog.show();
		}
	}

	/**
	 * Always returns null. Success or failure is shown only by whether error has been set and by
	 * the preference and marker file written along the way.
	 */
	private Void installVideos()
	{
		File videoDir;
		try
		{
			videoDir = new File(Environment.getExternalStorageDirectory(), "/BeWeather/Videos"); //$NON-NLS-1$
			// create directory structure; fails if it already exists
			videoDir.mkdirs();
			try
			{
				// A .nomedia file tells the Android media scanner to skip this folder. Any failure
				// here is ignored, so a missing marker never stops the install.
				File nomedia = new File(videoDir, ".nomedia"); //$NON-NLS-1$
				if (!nomedia.exists())
					nomedia.createNewFile();
			}
			catch (Exception e)
			{
			}
			// getIdentifier returns 0 when no such raw resource exists, so the presence of
			// "wvideo_na" in raw resources selects local copying over downloading.
			if (videos.context.getResources().getIdentifier("wvideo_na", "raw", videos.context.getPackageName()) != 0) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// copy resources to local SD card
				publishProgress(new Integer[] { 1, 30 });
				videos.copyRawVideo("wvideo_sunny", "wvideo_sunny.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 2, 30 });
				videos.copyRawVideo("wvideo_sunnyn", "wvideo_sunnyn.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 3, 30 });
				videos.copyRawVideo("wvideo_tstorms", "wvideo_tstorms.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 4, 30 });
				videos.copyRawVideo("wvideo_tstormsn", "wvideo_tstormsn.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 5, 30 });
				videos.copyRawVideo("wvideo_rain", "wvideo_rain.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 6, 30 });
				videos.copyRawVideo("wvideo_rainn", "wvideo_rainn.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 7, 30 });
				videos.copyRawVideo("wvideo_snow", "wvideo_snow.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 8, 30 });
				videos.copyRawVideo("wvideo_snown", "wvideo_snown.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 9, 30 });
				videos.copyRawVideo("wvideo_cloudy", "wvideo_cloudy.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 10, 30 });
				videos.copyRawVideo("wvideo_cloudyn", "wvideo_cloudyn.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 11, 30 });
				videos.copyRawVideo("wvideo_pcloudy", "wvideo_pcloudy.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 12, 30 });
				videos.copyRawVideo("wvideo_pcloudyn", "wvideo_pcloudyn.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 13, 30 });
				videos.copyRawVideo("wvideo_fog", "wvideo_fog.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 14, 30 });
				videos.copyRawVideo("wvideo_fogn", "wvideo_fogn.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 15, 30 });
				videos.copyRawVideo("wvideo_na", "wvideo_na.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				// landscape
				publishProgress(new Integer[] { 16, 30 });
				videos.copyRawVideo("wvideo_sunny_land", "wvideo_sunny_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 17, 30 });
				videos.copyRawVideo("wvideo_sunnyn_land", "wvideo_sunnyn_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 18, 30 });
				videos.copyRawVideo("wvideo_tstorms_land", "wvideo_tstorms_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 19, 30 });
				videos.copyRawVideo("wvideo_tstormsn_land", "wvideo_tstormsn_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 20, 30 });
				videos.copyRawVideo("wvideo_rain_land", "wvideo_rain_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 21, 30 });
				videos.copyRawVideo("wvideo_rainn_land", "wvideo_rainn_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 22, 30 });
				videos.copyRawVideo("wvideo_snow_land", "wvideo_snow_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 23, 30 });
				videos.copyRawVideo("wvideo_snown_land", "wvideo_snown_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 24, 30 });
				videos.copyRawVideo("wvideo_cloudy_land", "wvideo_cloudy_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 25, 30 });
				videos.copyRawVideo("wvideo_cloudyn_land", "wvideo_cloudyn_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 26, 30 });
				videos.copyRawVideo("wvideo_pcloudy_land", "wvideo_pcloudy_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 27, 30 });
				videos.copyRawVideo("wvideo_pcloudyn_land", "wvideo_pcloudyn_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 28, 30 });
				videos.copyRawVideo("wvideo_fog_land", "wvideo_fog_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 29, 30 });
				videos.copyRawVideo("wvideo_fogn_land", "wvideo_fogn_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 30, 30 });
				videos.copyRawVideo("wvideo_na_land", "wvideo_na_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				// end copy resources to SD card
			}
			else // load from server
			{
				// smaller screens get the low resolution videos
				String mdUrl = "http://media.videohost.example/weather_android/wvideos/"; //$NON-NLS-1$
				// Low resolution is chosen only when both sides are under 480x800 in either
				// orientation. For example, 320x480 passes the first clause, while 480x800 and
				// 800x480 fail both clauses and keep the full-size prefix.
				if (videos.width < 480 && videos.height < 800 || videos.width < 800 && videos.height < 480)
					// use fallbacks
					mdUrl = "http://media.videohost.example/weather_android/wvideos_ld/"; //$NON-NLS-1$
				// download videos from the internet
				publishProgress(new Integer[] { 1, 30 });
				videos.downloadVideo(mdUrl + "wvideo_sunny.mp4", "wvideo_sunny.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 2, 30 });
				videos.downloadVideo(mdUrl + "wvideo_sunnyn.mp4", "wvideo_sunnyn.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 3, 30 });
				videos.downloadVideo(mdUrl + "wvideo_tstorms.mp4", "wvideo_tstorms.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 4, 30 });
				videos.downloadVideo(mdUrl + "wvideo_tstormsn.mp4", "wvideo_tstormsn.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 5, 30 });
				videos.downloadVideo(mdUrl + "wvideo_rain.mp4", "wvideo_rain.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 6, 30 });
				videos.downloadVideo(mdUrl + "wvideo_rainn.mp4", "wvideo_rainn.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 7, 30 });
				videos.downloadVideo(mdUrl + "wvideo_snow.mp4", "wvideo_snow.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 8, 30 });
				videos.downloadVideo(mdUrl + "wvideo_snown.mp4", "wvideo_snown.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 9, 30 });
				videos.downloadVideo(mdUrl + "wvideo_cloudy.mp4", "wvideo_cloudy.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 10, 30 });
				videos.downloadVideo(mdUrl + "wvideo_cloudyn.mp4", "wvideo_cloudyn.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 11, 30 });
				videos.downloadVideo(mdUrl + "wvideo_pcloudy.mp4", "wvideo_pcloudy.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 12, 30 });
				videos.downloadVideo(mdUrl + "wvideo_pcloudyn.mp4", "wvideo_pcloudyn.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 13, 30 });
				videos.downloadVideo(mdUrl + "wvideo_fog.mp4", "wvideo_fog.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 14, 30 });
				videos.downloadVideo(mdUrl + "wvideo_fogn.mp4", "wvideo_fogn.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 15, 30 });
				videos.downloadVideo(mdUrl + "wvideo_na.mp4", "wvideo_na.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 16, 30 });
				videos.downloadVideo(mdUrl + "wvideo_sunny_land.mp4", "wvideo_sunny_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 17, 30 });
				videos.downloadVideo(mdUrl + "wvideo_sunnyn_land.mp4", "wvideo_sunnyn_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 18, 30 });
				videos.downloadVideo(mdUrl + "wvideo_tstorms_land.mp4", "wvideo_tstorms_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 19, 30 });
				videos.downloadVideo(mdUrl + "wvideo_tstormsn_land.mp4", "wvideo_tstormsn_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 20, 30 });
				videos.downloadVideo(mdUrl + "wvideo_rain_land.mp4", "wvideo_rain_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 21, 30 });
				videos.downloadVideo(mdUrl + "wvideo_rainn_land.mp4", "wvideo_rainn_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 22, 30 });
				videos.downloadVideo(mdUrl + "wvideo_snow_land.mp4", "wvideo_snow_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 23, 30 });
				videos.downloadVideo(mdUrl + "wvideo_snown_land.mp4", "wvideo_snown_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 24, 30 });
				videos.downloadVideo(mdUrl + "wvideo_cloudy_land.mp4", "wvideo_cloudy_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 25, 30 });
				videos.downloadVideo(mdUrl + "wvideo_cloudyn_land.mp4", "wvideo_cloudyn_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 26, 30 });
				videos.downloadVideo(mdUrl + "wvideo_pcloudy_land.mp4", "wvideo_pcloudy_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 27, 30 });
				videos.downloadVideo(mdUrl + "wvideo_pcloudyn_land.mp4", "wvideo_pcloudyn_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 28, 30 });
				videos.downloadVideo(mdUrl + "wvideo_fog_land.mp4", "wvideo_fog_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 29, 30 });
				videos.downloadVideo(mdUrl + "wvideo_fogn_land.mp4", "wvideo_fogn_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				publishProgress(new Integer[] { 30, 30 });
				videos.downloadVideo(mdUrl + "wvideo_na_land.mp4", "wvideo_na_land.mp4", shouldShowProgress); //$NON-NLS-1$ //$NON-NLS-2$
				// end download videos from internet
			}
			// update version
			SharedPreferences.Editor prefEditor = Weather.getInstance().getPreferences().edit();
			prefEditor.putInt("videosversion", WeatherVideos.WEATHER_VIDEOS_SUPPORTED_VERSION); //$NON-NLS-1$
			// commit writes synchronously, which is acceptable here because this runs on the
			// worker thread.
			prefEditor.commit();
		}
		catch (Exception e)
		{
			// Any exception stops the remaining files. Files already written stay in place, the
			// version is not updated, and the stored error makes onPostExecute show the alert.
			Log.e("BeWeather", "Failed copying weather videos " + e.getMessage() + " " + e.getClass()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			this.error = e;
			return null;
		}
		try
		{
			// The marker file is created only on the success path, since the catch above returns
			// first. Failures creating it are ignored.
			File versionFile = new File(videoDir, ".version5"); //$NON-NLS-1$
			if (!versionFile.exists())
				versionFile.createNewFile();
		}
		catch (Exception e2)
		{
		}
		return null;
	}

	/**
	 * Runs on the UI thread instead of onPostExecute after cancel, for example from the progress
	 * dialog. No error dialog is shown, even if error was set.
	 */
	@Override
	protected final void onCancelled()
	{
		// As in onPostExecute, a null dialog makes dismiss throw, and the catch lets the wake lock
		// release still happen.
		try
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		catch (Exception ignored)
		{
		}
		// release the wake lock
		wakeLock.release();
		videos.showFallbackDialog(videos.context);
	}
}

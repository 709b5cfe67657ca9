/*
 * Manages weather background videos kept under a folder on external storage. needsVideoUpgrade
 * decides from a marker file and a preference whether the videos must be installed again.
 * startDownload records the context and size and hands this object to an InstallVideosTask, while
 * copyRawVideo and downloadVideo each write one file into the folder, skipping files already
 * present unless asked to upgrade. getVideoFile maps a condition code and screen orientation to a
 * file path. The two dialogs chain together: declining the download opens the fallback dialog, and
 * closing that sets the background preference to solid.
 */
package com.zalvira.beweather.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import com.zalvira.beweather.StringRes;
import com.zalvira.beweather.Weather;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

public class WeatherVideos {

    /**
     * Relative to the external storage root; every path here is built under it, e.g. the root
     * followed by /BeWeather/Videos/wvideo_rain.mp4.
     */
    private static final String WEATHER_VIDEO_FOLDER_PATH = "/BeWeather/Videos";

    /**
     * Compared with the videosversion preference in needsVideoUpgrade; the marker file name there
     * spells version5 on its own, so changing this value does not change that check.
     */
    static final int WEATHER_VIDEOS_SUPPORTED_VERSION = 5;

    /**
     * Preference key, and the value resetBackgroundType writes under it.
     */
    private static final String KEY_BACKGROUND_TYPE = "background_type";

    private static final String BACKGROUND_TYPE_SOLID = "solid";

    /**
     * Portrait file names; the night variants end in n before .mp4, and getVideoFile derives
     * landscape names by inserting _land before .mp4.
     */
    private static final String WEATHER_VIDEO_DAY_SUNNY = "wvideo_sunny.mp4";
    private static final String WEATHER_VIDEO_DAY_CLOUDY = "wvideo_cloudy.mp4";
    private static final String WEATHER_VIDEO_DAY_SNOW = "wvideo_snow.mp4";
    private static final String WEATHER_VIDEO_DAY_FOG = "wvideo_fog.mp4";
    private static final String WEATHER_VIDEO_DAY_PARTLY_CLOUDY = "wvideo_pcloudy.mp4";
    private static final String WEATHER_VIDEO_DAY_RAIN = "wvideo_rain.mp4";
    private static final String WEATHER_VIDEO_DAY_THUNDER = "wvideo_tstorms.mp4";
    private static final String WEATHER_VIDEO_NIGHT_SUNNY = "wvideo_sunnyn.mp4";
    private static final String WEATHER_VIDEO_NIGHT_CLOUDY = "wvideo_cloudyn.mp4";
    private static final String WEATHER_VIDEO_NIGHT_SNOW = "wvideo_snown.mp4";
    private static final String WEATHER_VIDEO_NIGHT_FOG = "wvideo_fogn.mp4";
    private static final String WEATHER_VIDEO_NIGHT_PARTLY_CLOUDY = "wvideo_pcloudyn.mp4";
    private static final String WEATHER_VIDEO_NIGHT_RAIN = "wvideo_rainn.mp4";
    private static final String WEATHER_VIDEO_NIGHT_THUNDER = "wvideo_tstormsn.mp4";
    /**
     * Defaults returned by getVideoFile when the condition is null or unknown; the landscape
     * default is named directly rather than derived.
     */
    private static final String WEATHER_VIDEO_NA = "wvideo_na.mp4";
    private static final String WEATHER_VIDEO_NA_LANDSCAPE = "wvideo_na_land.mp4";
    private static final String WEATHER_VIDEO_LANDSCAPE_SUFFIX = "_land";

    /**
     * Returns false when the hidden marker file .version5 exists in the videos folder; otherwise
     * true unless the videosversion preference equals 5, and a missing preference reads as 0, so a
     * fresh install returns true.
     */
    public static boolean needsVideoUpgrade() {
        try {
            File sdCardDir = new File(Environment
                    .getExternalStorageDirectory(), WEATHER_VIDEO_FOLDER_PATH);
            File checkFile = new File(sdCardDir, "." + "version5");
            if (checkFile.exists()) {
                return false;
            } else {
                int installedVersion = Weather.getInstance().getPreferences()
                        .getInt("videosversion", 0);
                if (WEATHER_VIDEOS_SUPPORTED_VERSION != installedVersion) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            // any failure is treated as needing an upgrade
        }
        // Reached only after an exception, so any failure in the checks above reports that an
        // upgrade is needed.
        return true;
    }

    /**
     * Set by startDownload; copyRawVideo dereferences context, so it must not run before
     * startDownload.
     */
    Context context;

    /**
     * Size given to startDownload; the download dialog passes 800 and 480.
     */
    int width;

    int height;

    /**
     * Opens the raw videos in copyRawVideo, while the resource identifier is looked up through the
     * context's resources.
     */
    Resources resources;

    public WeatherVideos(Resources resources) {
        this.resources = resources;
    }

    // Copies a packaged raw video into the external videos folder
    void copyRawVideo(String resourceName, String fileName, boolean upgrade) {
        // Looks up the raw resource by name in the app's package; an unknown name yields 0, which
        // makes openRawResource throw below, and the catch then deletes the new empty file.
        int identifier = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
        File folder = new File(Environment.getExternalStorageDirectory(), WEATHER_VIDEO_FOLDER_PATH);
        File file = new File(folder, fileName);
        // With upgrade set, an existing file is deleted so it is copied again; without it, an
        // existing file is kept as it is and nothing is copied.
        if (file.exists()) {
            if (upgrade) {
                file.delete();
            }
        }
        if (!file.exists()) {
            try {
                // createNewFile throws IOException when the videos folder does not exist, and
                // nothing in this method creates it; that exception lands in the catch.
                file.createNewFile();
                BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file));
                BufferedInputStream input = new BufferedInputStream(resources.openRawResource(identifier));
                // Copies in 32 KB chunks; read returns -1 at end of stream, which ends the loop.
                byte[] buffer = new byte[32768];
                while (true) {
                    int read = input.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // The error is logged and not rethrown, so a caller can tell a failed copy only by
                // the missing file.
                Log.e("BeWeather",
                        "Failed copying weather video " + fileName + " " + e.getMessage() + " "
                        + e.getClass());
                // A partial copy is removed so it is not kept later as a whole video.
                file.delete();
            }
        }
    }

    // Downloads a video from the given URL into the external videos folder
    static void downloadVideo(String url, String fileName, boolean upgrade) throws IOException {
        // Declared before the try so the finally block can close it.
        BufferedInputStream input = null;
        File folder = new File(Environment.getExternalStorageDirectory(), WEATHER_VIDEO_FOLDER_PATH);
        File file = new File(folder, fileName);
        // With upgrade set, an existing file is deleted and fetched again; otherwise an existing
        // file means no network request at all.
        if (file.exists()) {
            if (upgrade) {
                file.delete();
            }
        }
        if (!file.exists()) {
            BufferedOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // The file is created before the connection opens, so a connection or HTTP failure
                // leaves an empty file that the catch deletes.
                file.createNewFile();
                output = new BufferedOutputStream(new FileOutputStream(file));
                connection = (HttpURLConnection) new URL(url).openConnection();
                // An HTTP error status makes getInputStream throw IOException, which reaches the
                // catch.
                input = new BufferedInputStream(connection.getInputStream());
                byte[] buffer = new byte[32768];
                while (true) {
                    int read = input.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("BeWeather",
                        "Failed copying weather video " + fileName + " " + e.getMessage() + " "
                        + e.getClass());
                // A partial download is removed so it is not kept later as a whole video.
                file.delete();
                // Rethrown after the partial file is removed, so unlike copyRawVideo the caller
                // sees the failure.
                throw e;
            } finally {
                // Runs on both paths; on success the streams were already closed above, and any
                // exception from closing or disconnecting here is ignored so it cannot replace the
                // rethrown one.
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Writes the solid background type synchronously with commit; both fallback dialog listeners
     * call this.
     */
    static void resetBackgroundType() {
        SharedPreferences.Editor editor = Weather.getInstance().getPreferences().edit();
        editor.putString(KEY_BACKGROUND_TYPE, BACKGROUND_TYPE_SOLID);
        editor.commit();
    }

    public final void startDownload(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        // Each call creates and executes a new InstallVideosTask that receives this object, after
        // the fields above are set.
        new InstallVideosTask(this).execute(new Void[0]);
    }

    /**
     * Both checks return true with no condition.
     */
    public static boolean isPlaybackAllowed() {
        return true;
    }

    public static boolean isDownloadAllowed() {
        return true;
    }

    /**
     * Maps condition codes to portrait video file names; a trailing n on a code selects the night
     * video, and several codes share one file, e.g. hazy and fog both give wvideo_fog.mp4, and
     * chancerain gives the same file as rain.
     */
    private static final Hashtable videoFilesByCondition = new Hashtable();
    static {
        videoFilesByCondition.put("clear", WEATHER_VIDEO_DAY_SUNNY);
        videoFilesByCondition.put("cloudy", WEATHER_VIDEO_DAY_CLOUDY);
        videoFilesByCondition.put("flurries", WEATHER_VIDEO_DAY_SNOW);
        videoFilesByCondition.put("fog", WEATHER_VIDEO_DAY_FOG);
        videoFilesByCondition.put("hazy", WEATHER_VIDEO_DAY_FOG);
        videoFilesByCondition.put("mostlycloudy", WEATHER_VIDEO_DAY_CLOUDY);
        videoFilesByCondition.put("mostlysunny", WEATHER_VIDEO_DAY_SUNNY);
        videoFilesByCondition.put("partlycloudy", WEATHER_VIDEO_DAY_PARTLY_CLOUDY);
        videoFilesByCondition.put("partlysunny", WEATHER_VIDEO_DAY_PARTLY_CLOUDY);
        videoFilesByCondition.put("rain", WEATHER_VIDEO_DAY_RAIN);
        videoFilesByCondition.put("sleet", WEATHER_VIDEO_DAY_SNOW);
        videoFilesByCondition.put("snow", WEATHER_VIDEO_DAY_SNOW);
        videoFilesByCondition.put("sunny", WEATHER_VIDEO_DAY_SUNNY);
        videoFilesByCondition.put("tstorms", WEATHER_VIDEO_DAY_THUNDER);
        videoFilesByCondition.put("chanceflurries", WEATHER_VIDEO_DAY_SNOW);
        videoFilesByCondition.put("chancerain", WEATHER_VIDEO_DAY_RAIN);
        videoFilesByCondition.put("chancesleet", WEATHER_VIDEO_DAY_SNOW);
        videoFilesByCondition.put("chancesnow", WEATHER_VIDEO_DAY_SNOW);
        videoFilesByCondition.put("chancetstorms", WEATHER_VIDEO_DAY_THUNDER);
        videoFilesByCondition.put("clearn", WEATHER_VIDEO_NIGHT_SUNNY);
        videoFilesByCondition.put("cloudyn", WEATHER_VIDEO_NIGHT_CLOUDY);
        videoFilesByCondition.put("flurriesn", WEATHER_VIDEO_NIGHT_SNOW);
        videoFilesByCondition.put("fogn", WEATHER_VIDEO_NIGHT_FOG);
        videoFilesByCondition.put("hazyn", WEATHER_VIDEO_NIGHT_FOG);
        videoFilesByCondition.put("mostlycloudyn", WEATHER_VIDEO_NIGHT_CLOUDY);
        videoFilesByCondition.put("mostlysunnyn", WEATHER_VIDEO_NIGHT_SUNNY);
        videoFilesByCondition.put("partlycloudyn", WEATHER_VIDEO_NIGHT_PARTLY_CLOUDY);
        videoFilesByCondition.put("partlysunnyn", WEATHER_VIDEO_NIGHT_PARTLY_CLOUDY);
        videoFilesByCondition.put("rainn", WEATHER_VIDEO_NIGHT_RAIN);
        videoFilesByCondition.put("sleetn", WEATHER_VIDEO_NIGHT_SNOW);
        videoFilesByCondition.put("snown", WEATHER_VIDEO_NIGHT_SNOW);
        videoFilesByCondition.put("sunnyn", WEATHER_VIDEO_NIGHT_SUNNY);
        videoFilesByCondition.put("tstormsn", WEATHER_VIDEO_NIGHT_THUNDER);
        videoFilesByCondition.put("chanceflurriesn", WEATHER_VIDEO_NIGHT_SNOW);
        videoFilesByCondition.put("chancerainn", WEATHER_VIDEO_NIGHT_RAIN);
        videoFilesByCondition.put("chancesleetn", WEATHER_VIDEO_NIGHT_SNOW);
        videoFilesByCondition.put("chancesnown", WEATHER_VIDEO_NIGHT_SNOW);
        videoFilesByCondition.put("chancetstormsn", WEATHER_VIDEO_NIGHT_THUNDER);
        videoFilesByCondition.put("na", WEATHER_VIDEO_NA);
    }

    /**
     * Starts from the orientation's default file and replaces it only for a known condition; e.g.
     * tstormsn in landscape maps to wvideo_tstormsn.mp4 and then becomes wvideo_tstormsn_land.mp4,
     * while an unknown code gives wvideo_na.mp4 or wvideo_na_land.mp4. Any orientation other than
     * landscape counts as portrait, and the returned file is not checked for existence.
     */
    public static File getVideoFile(String condition, int orientation) {
        File folder = new File(Environment.getExternalStorageDirectory(), WEATHER_VIDEO_FOLDER_PATH);
        File file;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            file = new File(folder, WEATHER_VIDEO_NA_LANDSCAPE);
        } else {
            file = new File(folder, WEATHER_VIDEO_NA);
        }
        // Needed because Hashtable.get throws NullPointerException on a null key; lookups are
        // case-sensitive, so Rain is treated as unknown.
        if (null != condition) {
            final String videoResourceFilename;
            videoResourceFilename = (String) videoFilesByCondition.get(condition);
            if (null != videoResourceFilename) {
                final String filename;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // For na the derived name equals the landscape default, so both routes give
                    // the same file.
                    filename = videoResourceFilename.replace(".mp4",
                            WEATHER_VIDEO_LANDSCAPE_SUFFIX + ".mp4");
                } else {
                    filename = videoResourceFilename;
                }
                file = new File(folder, filename);
            }
        }
        return file;
    }

    /**
     * Yes starts the 800 by 480 install; No or cancelling opens the fallback dialog instead.
     */
    public final void showDownloadDialog(Context context) {
        (new AlertDialog.Builder(context)).setTitle(
                StringRes.downloadVideosTitle).setMessage(StringRes.downloadVideosMessage).setPositiveButton(
                StringRes.buttonYes, new DownloadClickListener(this, context))
                .setNegativeButton(StringRes.buttonNo,
                        new FallbackClickListener(this, context))
                .setOnCancelListener(new FallbackCancelListener(this, context))
                .show();
    }

    /**
     * OK and cancel both set the background type to solid, so declining the videos always ends
     * with a solid background.
     */
    public final void showFallbackDialog(Context context) {

        (new AlertDialog.Builder(context)).setTitle(
                StringRes.fallbackTitle).setMessage(StringRes.fallbackMessage).setPositiveButton(
                StringRes.buttonOk, new BackgroundResetClickListener(this))
                .setOnCancelListener(new BackgroundResetCancelListener(this))
                .show();
    }
}

/*
 * Robolectric tests of MainActivity's background options: solid colour, gradient, and video,
 * including the offer to download the video set. Native graphics mode makes render produce real
 * pixels, and render also advances the fake clock so animations finish. Each test first adds and
 * refreshes a Boston (KBOS) location, and its current conditions icon selects the video the screen
 * must hand to its BackgroundVideoView. The download tests poll installOutcome, which reads the
 * videosversion preference and the latest alert dialog, until the install completes or fails.
 */
package com.zalvira.beweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.WeatherVideos;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BackgroundTest {

    private final SharedPreferences prefs = Weather.getInstance().getPreferences();

    /**
     * Runs before each test, so location 0, read by conditionsVideo, is Boston.
     */
    @Before
    public void storeBoston() {
        Weather.getInstance().getLocations().addLocation(new Location("Boston", "KBOS"));
        Weather.getInstance().getLocations().refreshLocation("KBOS", false);
    }

    /** Lets the view's animations run to their end. */
    static Bitmap render(View view) {
        // Math.max(1, …) keeps the bitmap size valid for a view that has not been laid out yet,
        // because createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // Forty steps of 50 ms move the clock two seconds, drawing and idling the looper at each
        // step so animation frames and posted work run.
        for (int i = 0; i < 40; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            view.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return bitmap;
    }

    @Test
    public void solidThenGradientColoursShowBehindTheScreen() {
        prefs.edit().putString("background_type", "solid").putInt("background_solid_color", 0xff336699).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View background = activity.findViewById(ViewIds.backgroundView);
        // Pixel (240, 400) is the centre of the 480x800 mdpi screen set in @Config.
        assertEquals(0xff336699, render(background).getPixel(240, 400));

        prefs.edit().putInt("background_gradient_top", 0xffff0000).putInt("background_gradient_bottom", 0xff0000ff)
                .putString("background_type", "gradient").commit();
        Bitmap gradient = render(background);
        // Only the two ends of the gradient are checked, with a margin of 55 on each channel
        // rather than exact colours. The hex value serves as the failure message.
        int top = gradient.getPixel(240, 0);
        int bottom = gradient.getPixel(240, background.getHeight() - 1);
        assertTrue(Integer.toHexString(top), Color.red(top) > 200 && Color.blue(top) < 55);
        assertTrue(Integer.toHexString(bottom), Color.blue(bottom) > 200 && Color.red(bottom) < 55);
    }

    /**
     * Polls for up to 60 seconds of wall-clock time because the download runs on other threads.
     * Idling the main looper lets their posted results, such as the failure dialog, appear.
     */
    private void waitForInstall(String outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !outcome.equals(installOutcome())) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String installOutcome() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A completed install leaves videosversion at 5, and that result takes precedence over any
        // dialog still showing.
        if (prefs.getInt("videosversion", 0) == 5) {
            return "installed";
        }
        return dialog != null && "Video download failed".equals(shadowOf(dialog).getTitle().toString()) ? "failed" : "";
    }

    /** The video the screen has handed to its player. */
    private static Object handedVideo(MainActivity activity) throws Exception {
        // Reads the private videoUri field by reflection to see what the activity passed to its
        // player.
        Field uri = BackgroundVideoView.class.getDeclaredField("videoUri");
        uri.setAccessible(true);
        return uri.get(activity.backgroundVideoView);
    }

    private static File conditionsVideo() {
        String icon = Weather.getInstance().getLocations().getLocation(0).getCurrentConditions().getText("icon");
        return WeatherVideos.getVideoFile(icon, 1);
    }

    @Test
    public void offeredVideoDownloadInstallsEveryVideoAndPlaysTheConditionsVideo() throws Exception {
        prefs.edit().putString("background_type", "video").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        waitForInstall("installed");
        File[] videos = new File(Environment.getExternalStorageDirectory(), "BeWeather/Videos").listFiles((dir, name) -> name.endsWith(".mp4"));
        // A full install must leave exactly 30 .mp4 files in the videos folder.
        assertEquals(30, videos.length);
        assertEquals(5, prefs.getInt("videosversion", 0));
        // Rendering advances the clock and the looper so the activity hands its video to the
        // player before the field is read.
        render(activity.getWindow().getDecorView());
        assertEquals(Uri.parse(conditionsVideo().getAbsolutePath()), handedVideo(activity));
    }

    /**
     * With the 320x480 qualifiers the download must end in the failure dialog, with videosversion
     * left at 0 and no empty .mp4 left behind.
     */
    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void aMissingVideoOnSmallScreensEndsInTheErrorDialog() throws Exception {
        prefs.edit().putString("background_type", "video").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        waitForInstall("failed");
        assertEquals("failed", installOutcome());
        assertEquals(0, prefs.getInt("videosversion", 0));
        // The video that failed leaves no file to be taken for a whole one later.
        File[] videos = new File(Environment.getExternalStorageDirectory(), "BeWeather/Videos").listFiles((dir, name) -> name.endsWith(".mp4"));
        for (File video : videos) {
            assertTrue(video.getName(), video.length() > 0);
        }
    }

    @Test
    public void videoBackgroundPlaysTheConditionsVideo() throws Exception {
        // An empty file at the conditions video's path, together with videosversion 5, makes the
        // videos count as installed.
        File video = conditionsVideo();
        video.getParentFile().mkdirs();
        video.createNewFile();
        prefs.edit().putString("background_type", "video").putInt("videosversion", 5).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        render(activity.getWindow().getDecorView());

        assertEquals(Uri.parse(video.getAbsolutePath()), handedVideo(activity));
        // The installed version needs no download offer, with or without the marker file.
        assertNull(ShadowDialog.getLatestDialog());
    }
}

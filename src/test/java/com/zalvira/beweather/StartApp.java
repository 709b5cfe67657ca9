package com.zalvira.beweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.zalvira.beweather.data.Location;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would, with two stations of the stand-in's data stored, lets it
 * load, opens the forecast bar, writes a screenshot to target/screen.png and prints the texts on screen. Run with
 * `mvn -q test -Dtest=StartApp`.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Weather.getInstance().getLocations().addLocation(new Location("Boston", "KBOS"));
        Weather.getInstance().getLocations().addLocation(new Location("London", "EGLL"));
        Weather.getInstance().getPreferences().edit().putString("background_type", "gradient").commit();

        Intent launch = Weather.getInstance().getPackageManager().getLaunchIntentForPackage(Weather.getInstance().getPackageName());
        // The launcher activity is whatever the manifest declares, not a fixed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The refreshes the launch asks for, run in turn.
        for (Intent service; (service = shadowOf(Weather.getInstance()).getNextStartedService()) != null;) {
            if (UpdateService.class.getName().equals(service.getComponent().getClassName())) {
                // Only UpdateService intents are run, synchronously on the test thread. Other
                // started services are dropped.
                Robolectric.buildService(UpdateService.class, service).create().get().handleWakefulIntent(service);
            }
        }
        // Two seconds of looper time lets the posted UI updates after the refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // A tap on the "Forecast" bar opens the forecast and the first day's details.
        activity.findViewById(ViewIds.forecastBarShadow).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        // Measures the window at exactly 480x800 pixels, matching the mdpi qualifier and the
        // bitmap below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The title is printed first, then each text in tree order.
        System.out.println(activity.getTitle());
        for (String text : ScreenTexts.of(screen)) {
            System.out.println(text);
        }
    }
}

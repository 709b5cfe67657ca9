package com.zalvira.beweather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.Locations;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void launch() {
        Locations locations = Weather.getInstance().getLocations();
        locations.addLocation(new Location("Boston", "KBOS"));
        locations.addLocation(new Location("Chicago", "KORD"));
        locations.refreshLocation("KBOS", false);
        locations.refreshLocation("KORD", false);
        Weather.getInstance().getPreferences().edit().putString("background_type", "solid").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheStoredLocationsWeather() {
        List<String> texts = ScreenTexts.of(activity.workspaceView.getChildAt(0));
        String temperature = Weather.getInstance().getLocations().getLocation(0).getCurrentConditions().getText("temperature");
        assertTrue(texts.toString(), texts.contains(temperature));
        assertTrue(texts.toString(), texts.contains("Logan Airport"));
        // The last observation row, which the rows are anchored by.
        assertTrue(texts.toString(), texts.contains("Pressure"));
        assertTrue(activity.getTitle().toString().startsWith("Boston"));
    }

    @Test
    public void pagingToTheSecondLocationChangesTheTitle() {
        activity.workspaceView.scrollToScreen(1);
        for (int i = 0; i < 100 && !activity.getTitle().toString().startsWith("Chicago"); i++) {
            ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(20));
            activity.workspaceView.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.getTitle().toString(), activity.getTitle().toString().startsWith("Chicago"));
    }

    @Test
    public void renameAndResetChangeTheNameShown() {
        activity.onContextItemSelected(new RoboMenuItem(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Home");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getTitle().toString().startsWith("Home"));

        activity.onContextItemSelected(new RoboMenuItem(1));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getTitle().toString().startsWith("Boston"));
    }
}

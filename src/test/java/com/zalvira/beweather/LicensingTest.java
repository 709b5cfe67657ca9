/*
 * Exercises licensing under Robolectric. One test lets a weather refresh reject a stored key, then
 * checks that LicensingActivity opens with the reason shown and that Back only moves the task to
 * the background. The other types a refused key and an empty key into the unlock dialog, then
 * checks the failure dialog and that no key gets stored. Both idle the main looper after each
 * step, so posted work has run before any assertion.
 */
package com.zalvira.beweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.Locations;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(AppTestRunner.class)
public class LicensingTest {

    private final Weather weather = Weather.getInstance();
    private final Locations locations = weather.getLocations();
    private final SharedPreferences prefs = weather.getPreferences();

    @Before
    public void setUp() {
        // Every device has one; Robolectric's settings start without it.
        Settings.Secure.putString(weather.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /**
     * Runs every task queued on the main looper; without it, posted UI work such as starting
     * activities or showing dialogs is still pending when the assertions run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void revokedKeyOpensTheLicensingScreenWithTheReason() {
        // A key kept from an earlier activation; the stand-in server knows no valid key.
        prefs.edit().putString("licensekey", "123456789012").putLong("licenseexpires", -1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        locations.addLocation(new Location("Boston", "KBOS"));
        idle();

        locations.refreshLocation("KBOS", false);
        idle();

        Intent opened = shadowOf(main).getNextStartedActivity();
        // Other activities may be started first, so intents are skipped until one targets
        // LicensingActivity.
        while (!LicensingActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(main).getNextStartedActivity();
        }
        // Built from the captured intent, the screen receives the same extras MainActivity sent
        // with it.
        LicensingActivity screen = Robolectric.buildActivity(LicensingActivity.class, opened).setup().get();
        TextView reason = screen.findViewById(R.id.licensereason);
        assertEquals(View.VISIBLE, reason.getVisibility());
        assertTrue(reason.getText().toString().startsWith("Reason: The license key 123456789012 could not be verified."));

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(screen).isTaskMovedToBack());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refusedActivationStoresNoKey() {
        // Activation runs as AsyncTask work; the paused executor holds it until runAll, so the
        // test decides when the background step happens.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        String[][] cases = {
            {"123456789012", "License key 123456789012 is not valid for this device."},
            {"", "No license key given. Please enter the 12-digit key from your purchase."}};
        for (String[] c : cases) {
            // A fresh screen is built for each case, but the preferences carry over, so the second
            // case also confirms that the first stored nothing.
            LicensingActivity screen = Robolectric.buildActivity(LicensingActivity.class).setup().get();
            ArrayList<View> unlock = new ArrayList<View>();
            ((ViewGroup) screen.findViewById(R.id.licenseroot)).findViewsWithText(unlock,
                    screen.getString(R.string.licensing_unlock), View.FIND_VIEWS_WITH_TEXT);
            unlock.get(0).performClick();
            AlertDialog keyDialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(keyDialog).getView()).setText(c[0]);
            keyDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Order matters: this idle runs the click's UI work that queues activation, runAll
            // executes the queued task, and the next idle delivers its result to the UI, where the
            // failure dialog appears.
            idle();
            background.runAll();
            idle();

            AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Activation Failed", shadowOf(result).getTitle().toString());
            assertEquals(c[1], shadowOf(result).getMessage().toString());
            result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(prefs.contains("licensekey"));
            assertFalse(screen.isFinishing());
        }
    }
}

/*
 * Drives the app's preference screens under Robolectric and checks their effects elsewhere: units
 * in a summary, the auto-update alarm, a background colour reaching the main screen's pixels,
 * which background entries are present, and a screen chosen by intent. openHeader builds the
 * header activity, taps a header and returns the PrefsFragment it shows. choose sets a list value
 * directly and idles the main looper, so reactions posted by the change have run.
 */
package com.zalvira.beweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zalvira.beweather.data.Location;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PreferencesTest {

    /** Taps the header at the given row, which shows its screen in the same activity. */
    private static MainPreferencesWithHeaders.PrefsFragment openHeader(int row) {
        MainPreferencesWithHeaders headers = Robolectric.buildActivity(MainPreferencesWithHeaders.class).setup().get();
        assertEquals(5, headers.getListAdapter().getCount());
        headers.getListView().performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : headers.getFragmentManager().getFragments()) {
            if (fragment instanceof MainPreferencesWithHeaders.PrefsFragment) {
                return (MainPreferencesWithHeaders.PrefsFragment) fragment;
            }
        }
        throw new AssertionError("no PrefsFragment");
    }

    private static void choose(MainPreferencesWithHeaders.PrefsFragment fragment, String key, String value) {
        ((ListPreference) fragment.findPreference(key)).setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headersOpenTheGeneralScreenShowingTheStoredUnits() {
        Weather.getInstance().getPreferences().edit().putString("units", "metric").commit();

        MainPreferencesWithHeaders.PrefsFragment general = openHeader(0);

        String summary = general.findPreference("units").getSummary().toString();
        // The summary's last line is the chosen entry wrapped in «» after a newline.
        assertTrue(summary, summary.endsWith("\n\u00ABMetric (\u00B0C, millibars, kilometres)\u00BB"));
    }

    @Test
    public void autoUpdateOffDisablesTheIntervalAndTheAlarm() {
        MainPreferencesWithHeaders.PrefsFragment general = openHeader(0);
        // Auto-update starts switched off, with the interval disabled.
        assertFalse(general.findPreference("autoupdateinterval").isEnabled());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) Weather.getInstance().getSystemService(Context.ALARM_SERVICE));

        choose(general, "autoupdate", "enabled");
        assertTrue(general.findPreference("autoupdateinterval").isEnabled());
        // Enabling schedules an alarm and disabling cancels it again, so none is left scheduled.
        assertNotNull(alarms.getNextScheduledAlarm());
        choose(general, "autoupdate", "disabled");
        assertFalse(general.findPreference("autoupdateinterval").isEnabled());
        assertNull(alarms.getNextScheduledAlarm());
    }

    /** The sliders of a dialog's view, in their order. */
    private static void collectSeekBars(View view, List<SeekBar> bars) {
        // Walks depth first in child index order, so bars come out in the order they appear in the
        // dialog's layout.
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSeekBars(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void solidBackgroundColourChosenInSettingsShowsOnTheMainScreen() {
        MainPreferencesWithHeaders.PrefsFragment display = openHeader(1);
        DialogPreference colour = (DialogPreference) display.findPreference("background_solid_color");
        colour.performClick(display.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) colour.getDialog();
        List<SeekBar> channels = new ArrayList<SeekBar>();
        collectSeekBars(dialog.getWindow().getDecorView(), channels);
        // Color.argb takes alpha, red, green and blue, so the four bars are those channels in that
        // order, starting at 0xff24344d.
        assertEquals(0xff24344d, Color.argb(channels.get(0).getProgress(), channels.get(1).getProgress(),
                channels.get(2).getProgress(), channels.get(3).getProgress()));
        // Red 0x80, green 0x20 and blue 0x40, with alpha left at 0xff, give 0xff802040 once the
        // dialog is confirmed.
        channels.get(1).setProgress(0x80);
        channels.get(2).setProgress(0x20);
        channels.get(3).setProgress(0x40);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Point (240, 400) is the centre of the 480 by 800 pixel mdpi screen, which must be drawn
        // in the new colour.
        assertEquals(0xff802040, BackgroundTest.render(main.findViewById(ViewIds.backgroundView)).getPixel(240, 400));
    }

    @Test
    public void backgroundTypeShowsOnlyItsOwnEntries() {
        MainPreferencesWithHeaders.PrefsFragment display = openHeader(1);
        PreferenceGroup group = (PreferenceGroup) display.findPreference("group_background");

        // Choosing a type leaves only that type's entries in the group; findPreference returns
        // null for the removed ones.
        choose(display, "background_type", "image");
        assertNotNull(group.findPreference("background_image"));
        assertNull(group.findPreference("background_solid_color"));
        assertNull(group.findPreference("background_gradient_top"));

        choose(display, "background_type", "gradient");
        assertNull(group.findPreference("background_image"));
        assertNotNull(group.findPreference("background_gradient_bottom"));
    }

    @Test
    public void activityOpensTheScreenNamedByTheIntentHost() {
        Weather.getInstance().getLocations().addLocation(new Location("Boston", "KBOS"));
        PreferenceActivity main = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
        // The third preference of the root screen carries an intent whose data host names the
        // screen to open.
        Intent notifications = main.getPreferenceScreen().getPreference(2).getIntent();
        assertEquals("prefs_notifications", notifications.getData().getHost());

        PreferenceActivity screen = Robolectric.buildActivity(MainPreferencesActivity.class, notifications).setup().get();

        ListPreference location = (ListPreference) screen.findPreference("tempnotifylocation");
        // The list offers the one stored location by name and has its station id selected.
        assertArrayEquals(new CharSequence[] {"Boston"}, location.getEntries());
        assertEquals("KBOS", location.getValue());
    }
}

/*
 * Tests how locations are found, added, reordered and edited through LocationSearchActivity and
 * LocationManagerActivity, checking results in the shared Weather instance's Locations list. setUp
 * routes AsyncTask work through a paused executor, so searches wait until a test calls runAll, and
 * a main-looper idle then carries their results to the UI. The My Location test also installs a
 * Geocoder shadow and sends simulated fixes through the location manager, then waits in real time
 * for the weather update that follows.
 */
package com.zalvira.beweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.Locations;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LocationsTest {

    private final Weather weather = Weather.getInstance();
    private final Locations locations = weather.getLocations();
    /**
     * One executor per test instance; setUp installs it, and tests drain it with runAll when they
     * want queued background work to run.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    /** Names every position Cambridge, as a device geocoder would near Harvard Square. */
    @Implements(Geocoder.class)
    public static class CambridgeGeocoder {
        /**
         * While this shadow is installed, Robolectric calls it in place of
         * Geocoder.getFromLocation; it ignores the coordinates and max and always returns one US
         * address with locality Cambridge.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setCountryCode("US");
            address.setLocality("Cambridge");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        // Every device has one; Robolectric's settings start without it.
        Settings.Secure.putString(weather.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each id serves as both name and station id, so add("KBOS") adds a location named KBOS at
     * station KBOS.
     */
    private void add(String... ids) {
        for (String id : ids) {
            locations.addLocation(new Location(id, id));
        }
    }

    /** Types the query and presses the keyboard's search key. */
    private LocationSearchActivity search(String query) {
        LocationSearchActivity activity = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.searchquery);
        field.setText(query);
        // IME_ACTION_SEARCH takes the path of the keyboard's search key, which queues the search
        // on the paused executor for runAll.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        background.runAll();
        // The results reach the list only on the UI thread.
        assertEquals(1, activity.results.size());
        idle();
        return activity;
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void searchListsTheStationAndATapAddsIt() {
        LocationSearchActivity activity = search("boston");
        ListView list = activity.getListView();
        // Row 0 is the My Location entry, which is all that remains when nothing matches, and row
        // 1 is the found station.
        assertEquals(2, list.getCount());
        assertEquals("Boston, MA", list.getItemAtPosition(1).toString());

        shadowOf(list).performItemClick(1);

        assertEquals(1, locations.getLocationCount());
        assertEquals("KBOS", locations.getLocation(0).getStationId());
        assertEquals("Boston", locations.getLocation(0).getName());
        // The last broadcast sent through the application must be the locations-changed action;
        // the default of -1 makes a missing changeinfo extra fail the next check.
        Intent last = shadowOf(weather).getBroadcastIntents().get(shadowOf(weather).getBroadcastIntents().size() - 1);
        assertEquals(Locations.locationsChangedAction, last.getAction());
        assertEquals(Locations.changeAdded, last.getIntExtra("changeinfo", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchIntentWithoutMatchListsOnlyMyLocation() {
        // The search intent carries the query, so the search is queued while the activity is
        // created, without anything typed.
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Atlantis");
        LocationSearchActivity activity = Robolectric.buildActivity(LocationSearchActivity.class, intent).setup().get();
        background.runAll();
        idle();
        assertEquals(1, activity.getListView().getCount());
        assertEquals("No locations found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEleventhLocationIsRefused() {
        // Ten locations fill the list; picking My Location then is refused and the count stays at
        // 10.
        add("A", "B", "C", "D", "E", "F", "G", "H", "I", "J");
        LocationSearchActivity activity = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();

        shadowOf(activity.getListView()).performItemClick(0);

        assertEquals(10, locations.getLocationCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Too many locations", shadowOf(dialog).getTitle().toString());
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = CambridgeGeocoder.class)
    public void myLocationWaitsForAFixAndIsNamedByTheGeocoder() throws Exception {
        LocationSearchActivity activity = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        // Row 0 adds My Location under the id gps once its dialog is accepted.
        shadowOf(activity.getListView()).performItemClick(0);
        confirm();
        Location gps = locations.findLocation("gps");
        assertNotNull(gps);
        assertEquals("My Location", gps.getDisplayName());

        // No fix yet: the refresh asks the location manager for one.
        locations.refreshLocation("gps", false);
        assertTrue(gps.isLocating());
        android.location.Location fix = new android.location.Location("network");
        fix.setLatitude(42.3736);
        fix.setLongitude(-71.1190);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) weather.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to the registered listeners; the idle runs their posted
        // work, after which the app has started UpdateService for gps.
        shadowOf(manager).simulateLocation(fix);
        idle();

        Intent refresh = shadowOf(weather).getNextStartedService();
        while (!UpdateService.class.getName().equals(refresh.getComponent().getClassName())) {
            refresh = shadowOf(weather).getNextStartedService();
        }
        assertEquals("gps", refresh.getStringExtra("locationid"));
        // Robolectric only records startService calls, so the service is created and started by
        // hand; startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(UpdateService.class, refresh).create().startCommand(0, 1);
        // The update completes asynchronously, so the loop polls every 50 ms for up to 30 s of
        // real time until the conditions hold a temperature; the assertion below reports a
        // timeout.
        long end = System.currentTimeMillis() + 30000;
        while ((gps.getCurrentConditions() == null || !gps.getCurrentConditions().hasValue("temperature"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(gps.getCurrentConditions().hasValue("temperature"));
        assertEquals("Cambridge", gps.getName());
        assertEquals(42.3736, gps.getGpsLatitude(), 0.0001);

        // A nearby station chosen here is dropped once the fix moves more than 5 miles, to Chicago.
        for (int i = 0; i < 600 && gps.isUpdating(); i++) {
            Thread.sleep(50);
        }
        gps.setStationId("KBED");
        fix.setLatitude(41.9742);
        fix.setLongitude(-87.9073);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        locations.refreshLocation("gps", false);
        assertEquals("O'Hare International Airport", gps.getCurrentConditions().getText("shortstationname"));
    }

    @Test
    public void dragFromFirstToThirdRowReordersTheLocations() {
        add("KBOS", "KJFK", "KORD");
        LocationManagerActivity activity = Robolectric.buildActivity(LocationManagerActivity.class).setup().get();
        idle();
        ListView list = activity.getListView();
        // Vertical centres of the first and third rows, taken from each child's top and bottom
        // after layout.
        int from = (list.getChildAt(0).getTop() + list.getChildAt(0).getBottom()) / 2;
        int to = (list.getChildAt(2).getTop() + list.getChildAt(2).getBottom()) / 2;
        long t = SystemClock.uptimeMillis();

        // All three events share downTime t, so they form one gesture; x stays at 20 and only y
        // travels from the first row to the third.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20, to, 0));

        // Dragging the first row to the third moves KBOS to the end and shifts the others up.
        assertEquals("KJFK", locations.getLocation(0).getStationId());
        assertEquals("KORD", locations.getLocation(1).getStationId());
        assertEquals("KBOS", locations.getLocation(2).getStationId());
    }

    @Test
    public void rowButtonsActOnTheirOwnRow() {
        add("KBOS", "KJFK");
        LocationManagerActivity activity = Robolectric.buildActivity(LocationManagerActivity.class).setup().get();
        idle();
        ListView list = activity.getListView();

        list.getChildAt(1).findViewById(R.id.advisoryButton).performClick();
        assertTrue(locations.getLocation(0).isAdvisoryEnabled());
        assertFalse(locations.getLocation(1).isAdvisoryEnabled());

        // Tapping the second row's name opens MainActivity with that row's station id as
        // locationid.
        list.getChildAt(1).findViewById(R.id.locationName).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("KJFK", main.getStringExtra("locationid"));

        // The delete control is taken as the fourth child of row 0, so a change to the row layout
        // changes which view is clicked.
        View delete = ((ViewGroup) list.getChildAt(0)).getChildAt(3);
        delete.performClick();
        confirm();
        assertEquals(1, locations.getLocationCount());
        assertEquals("KJFK", locations.getLocation(0).getStationId());
        assertEquals(1, list.getCount());
    }
}

/*
 * Checks what Locations.refreshLocation puts into a location. A normal refresh fills current
 * conditions, forecasts, advisories and coordinates, and broadcasts a change. An unknown station
 * keeps the server's error. A repeated refresh leaves the stored objects in place. Saved
 * advisories survive a reload, and the boot-started UpdateService refreshes only locations with
 * auto update enabled. reloadedLocations, also used by RadarViewerTest, rebuilds the list from the
 * database the way a restart does.
 */
package com.zalvira.beweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.Locations;
import com.zalvira.beweather.data.WeatherDb;
import com.zalvira.util.WakefulIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class RefreshTest {

    private final Weather weather = Weather.getInstance();
    /**
     * Both fields read the process-wide Weather singleton and the Locations list it holds.
     */
    private final Locations locations = weather.getLocations();

    /** The stored locations as a restart loads them through WeatherDb. */
    static Locations reloadedLocations() {
        // A new Locations object guarantees that every value read back comes from WeatherDb, not
        // from memory. The database is opened before load.
        Locations restarted = new Locations(Weather.getInstance());
        WeatherDb database = new WeatherDb(Weather.getInstance());
        database.open();
        database.load(restarted);
        return restarted;
    }

    private Location add(String name, String id) {
        Location location = new Location(name, id);
        locations.addLocation(location);
        return location;
    }

    @Test
    public void refreshGetsConditionsForecastAndAdvisories() {
        Location boston = add("Boston", "KBOS");

        locations.refreshLocation("KBOS", false);

        Condition current = boston.getCurrentConditions();
        assertEquals("Boston", current.getText("shortlocationname"));
        // A temperature ends in the degree sign, U+00B0.
        assertTrue(current.getText("temperature").endsWith("\u00B0"));
        assertEquals(7, boston.getDailyForecastCount());
        assertTrue(boston.getHourlyForecastCount() > 0);
        assertTrue(boston.getAdvisoryCount() > 0);
        // A nonzero latitude shows that the refresh also filled in the station's coordinates.
        assertTrue(boston.getGpsLatitude() != 0);
        assertNull(boston.getLastError());
        boolean changed = false;
        // Every recorded broadcast is checked. The |= keeps the flag true once any broadcast is a
        // location change for KBOS.
        for (Intent intent : shadowOf(weather).getBroadcastIntents()) {
            changed |= Locations.locationChangedAction.equals(intent.getAction()) && "KBOS".equals(intent.getStringExtra("locationid"));
        }
        assertTrue(changed);
    }

    @Test
    public void unknownStationKeepsTheServersError() {
        Location nowhere = add("Nowhere", "XXXX");

        locations.refreshLocation("XXXX", false);

        // The raw error and the user-facing status text are stored separately, and each is checked
        // on its own.
        assertEquals("Server returned <error> result", nowhere.getLastError());
        assertEquals("Unknown location XXXX", nowhere.getStatusText(true));
    }

    @Test
    public void secondRefreshWithTheSameHashKeepsTheData() {
        Location boston = add("Boston", "KBOS");
        locations.refreshLocation("KBOS", false);
        // The day's forecast and the temperature value are captured so that assertSame can show
        // the second refresh kept the same objects rather than rebuilding them.
        Condition firstDay = boston.getDailyForecast(0);
        Object firstTemperature = boston.getCurrentConditions().getObject("temperature");

        locations.refreshLocation("KBOS", false);

        assertSame(firstDay, boston.getDailyForecast(0));
        assertSame(firstTemperature, boston.getCurrentConditions().getObject("temperature"));
        assertNull(boston.getLastError());

        // After a restart the stored answers give the same advisories.
        weather.saveLocations();
        assertEquals(2, boston.getAdvisoryCount());
        assertEquals(2, reloadedLocations().findLocation("KBOS").getAdvisoryCount());
    }

    @Test
    public void updateServiceStartedAtBootRefreshesTheLocations() throws Exception {
        Location boston = add("Boston", "KBOS");
        Location chicago = add("Chicago", "KORD");
        // Chicago has auto update disabled, so its status must remain "Never" after the service
        // runs.
        chicago.setAutoUpdateEnabled(false);

        WakefulIntentService.startWakefulServiceByClass(Weather.getInstance(), UpdateService.class);
        Intent started = shadowOf(weather).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started service, so the test builds it from that intent and
        // delivers one start command by hand.
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);

        // The refresh finishes off the test thread, so this polls with real 50 ms sleeps for up to
        // 30 seconds. It stops once Boston is no longer dirty and has a temperature.
        long end = System.currentTimeMillis() + 30000;
        // Saving the locations after the refresh leaves them clean.
        while ((boston.isDirty() || !boston.getCurrentConditions().hasValue("temperature")) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(boston.getCurrentConditions().hasValue("temperature"));
        assertEquals("Now", boston.getStatusText(true));
        assertEquals("Never", chicago.getStatusText(true));
    }
}

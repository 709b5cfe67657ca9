/*
 * Follows a nearby-station pick from start to finish. MainActivity's nearby menu item requests a
 * result for Boston, and NearbyStationsNoMapActivity lists that location's nearby stations. A row
 * tap returns the station's location id. Feeding that result back to MainActivity starts an
 * UpdateService, whose run must bring the station's short name into Boston's current conditions.
 * The wait uses the polling helper waitFor from RadarViewerTest.
 */
package com.zalvira.beweather;

import static com.zalvira.beweather.RadarViewerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvira.beweather.data.Location;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class NearbyStationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pickedStationIsReturnedAndTheMainScreenSwitchesToIt() {
        Location boston = new Location("Boston", "KBOS");
        Weather.getInstance().getLocations().addLocation(boston);
        Weather.getInstance().getLocations().refreshLocation("KBOS", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_nearby));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("KBOS", asked.intent.getStringExtra("locationid"));

        // The new intent targets the no-map screen and copies every extra of the requested intent,
        // including locationid.
        Intent start = new Intent(app, NearbyStationsNoMapActivity.class).putExtras(asked.intent);
        NearbyStationsNoMapActivity nearby = Robolectric.buildActivity(NearbyStationsNoMapActivity.class, start).setup().get();
        ListView list = nearby.findViewById(WidgetIds.stationList);
        assertTrue(boston.getNearbyStations().size() > 1);
        assertEquals(boston.getNearbyStations().size(), list.getAdapter().getCount());
        // Stations are Hashtables with name and location keys; row 1 is used rather than the
        // first.
        Hashtable station = (Hashtable) boston.getNearbyStations().get(1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(station.get("name"), ((TextView) row.findViewById(ViewIds.stationName)).getText().toString());

        list.performItemClick(row, 1, 1);
        assertTrue(nearby.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nearby).getResultCode());
        Intent result = shadowOf(nearby).getResultIntent();
        assertEquals(station.get("location"), result.getStringExtra("locationid"));

        // Empties the recorded service starts, so the next one read is the start caused by the
        // returned result.
        while (shadowOf(main).getNextStartedService() != null) {
            // Drops the services started so far.
        }
        // Hands the result to MainActivity as the answer to the original request.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
        Intent update = shadowOf(main).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        String name = station.get("name").toString();
        // The short name is the text before " ("; a name of the form "Name (ID)" gives "Name".
        String stationName = name.substring(0, name.indexOf(" ("));
        waitFor(() -> stationName.equals(boston.getCurrentConditions().getText("shortstationname")));
    }
}

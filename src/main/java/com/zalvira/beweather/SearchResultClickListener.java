/*
 * Turns a tapped search result into a saved location. When ten or more locations are already
 * saved, it shows dialog 1 and adds nothing. A GPS result first asks for confirmation, and
 * GpsLocationAddListener then does the add. Any other result is logged, added and the screen
 * closed at once.
 */
package com.zalvira.beweather;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.zalvira.beweather.data.Location;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

final class SearchResultClickListener implements AdapterView.OnItemClickListener {
    final LocationSearchActivity activity;

    SearchResultClickListener(LocationSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        if (activity.locations.getLocationCount() >= 10) {
            activity.showDialog(1);
            return;
        }
        // The tapped position indexes the activity's results vector, which the adapter shows in
        // the same order.
        Hashtable result = (Hashtable) activity.results.elementAt(position);
        // "shortname" becomes the first constructor argument and "location" the second, which
        // holds "gps" for the device-position entry.
        Location location = new Location(result.get("shortname").toString(), result.get("location").toString());
        if (result.get("location").equals("gps")) {
            (new AlertDialog.Builder(activity)).setTitle(StringRes.gpsLocationTitle).setMessage(StringRes.gpsLocationMessage).setPositiveButton(StringRes.okButton, new GpsLocationAddListener(this, location)).show();
        } else {
            Map params = new HashMap();
            params.put("Location Type", "Fixed Location");
            FlurryAgent.logEvent("Location Added", params);
            activity.locations.addLocation(location);
            activity.finish();
        }
    }


}

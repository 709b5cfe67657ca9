/*
 * Confirms adding a GPS-based location from the search results. When the dialog button is pressed,
 * it logs a Flurry "Location Added" event tagged "My Location". It then adds the location to the
 * search activity's location list and closes that activity.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

import com.zalvira.beweather.data.Location;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

final class GpsLocationAddListener implements android.content.DialogInterface.OnClickListener {
    final SearchResultClickListener parent;
    final Location location;

    GpsLocationAddListener(SearchResultClickListener parent, Location location_) {
        this.parent = parent;
        location = location_;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Map params = new HashMap();
        params.put("Location Type", "My Location");
        FlurryAgent.logEvent("Location Added", params);
        // The search activity is reached through the parent listener, so the location goes into
        // the same list the result was chosen for.
        parent.activity.locations.addLocation(location);
        parent.activity.finish();
    }
}

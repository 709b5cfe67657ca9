package com.zalvira.beweather;

import android.content.DialogInterface;

import com.zalvira.beweather.data.Location;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

final class GpsLocationAddListener implements android.content.DialogInterface.OnClickListener {
    final SearchResultClickListener parent;
    final Location location;

    GpsLocationAddListener(SearchResultClickListener searchresultclicklistener, Location location_) {
        parent = searchresultclicklistener;
        location = location_;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Map hashmap = new HashMap();
        hashmap.put("Location Type", "My Location");
        FlurryAgent.logEvent("Location Added", hashmap);
        parent.activity.locations.addLocation(location);
        parent.activity.finish();
    }
}

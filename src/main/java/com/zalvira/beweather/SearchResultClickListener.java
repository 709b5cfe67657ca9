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

    SearchResultClickListener(LocationSearchActivity locationsearchactivity) {
        activity = locationsearchactivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        if (activity.locations.getLocationCount() >= 10) {
            activity.showDialog(1);
            return;
        }
        Hashtable hashtable = (Hashtable) activity.results.elementAt(i);
        Location location = new Location(hashtable.get("shortname").toString(), hashtable.get("location").toString());
        if (hashtable.get("location").equals("gps")) {
            (new AlertDialog.Builder(activity)).setTitle(StringRes.gpsLocationTitle).setMessage(StringRes.gpsLocationMessage).setPositiveButton(StringRes.okButton, new GpsLocationAddListener(this, location)).show();
        } else {
            Map hashmap = new HashMap();
            hashmap.put("Location Type", "Fixed Location");
            FlurryAgent.logEvent("Location Added", hashmap);
            activity.locations.addLocation(location);
            activity.finish();
        }
    }


}

/*
 * Handles taps on the nearby stations list. It looks up the tapped station among the location's
 * nearby stations and returns that station's "location" value to the caller.
 */
package com.zalvira.beweather;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Hashtable;

final class StationItemClickListener implements AdapterView.OnItemClickListener
{

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Assumes that list positions follow the order of getNearbyStations().
        Hashtable stationData = (Hashtable) activity.location.getNearbyStations().elementAt(position);
        if(stationData.get("location") != null)
        {
            // The event is logged only for stations that can be returned.
            com.flurry.android.FlurryAgent.logEvent("Nearby Station Selected");
            // Returns the chosen "locationid" with RESULT_OK; a station without "location"
            // sets no result, but the activity still finishes.
            Intent intent = new Intent((String) null);
            intent.putExtra("locationid", (String)stationData.get("location"));
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.finish();
    }

    StationItemClickListener(NearbyStationsOsmActivity activity)
    {
    	this.activity = activity;
    }

    final NearbyStationsOsmActivity activity;
}

/*
 * Lists the nearby stations of the location named by the locationid extra, without a map.
 * NoMapStationListAdapter shows the rows and StationSelectNoMapListener handles taps. An analytics
 * session runs from onStart to onStop.
 */
package com.zalvira.beweather;

import android.os.Bundle;
import android.widget.ListView;

import com.zalvira.beweather.data.Location;
import com.flurry.android.FlurryAgent;

public class NearbyStationsNoMapActivity extends AbstractCustomTitleActivity {
    Location location;
    private ListView stationList;

    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		String locationId = getIntent().getExtras().getString("locationid");
		location = Weather.getInstance().getLocations().findLocation(locationId);
		// A null location throws at setTitle below.
        
        setTitle(location.getName());

        // The list shows every entry of the location's nearbyStations vector.
        stationList = (ListView)findViewById(WidgetIds.stationList);
        
        stationList.setAdapter(new NoMapStationListAdapter(this, this, LayoutRes.nearbyStationRow,
        		location.getNearbyStations()));
        stationList.setOnItemClickListener(new StationSelectNoMapListener(this));

    }

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.startAnalytics(this);
	}


	@Override
	public void onStop() {
		super.onStop();
		// This ends the session opened by startAnalytics in onStart.
		FlurryAgent.onEndSession(this);
	}
    
    @Override
    protected final int getLayoutId() {
    	return LayoutRes.nearbyStationsNoMap;
    }
    
}

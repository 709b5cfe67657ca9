package com.zalvira.beweather;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import com.zalvira.beweather.data.Location;
import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Shows a saved location and up to nine of its nearby stations as numbered markers on a Google
 * map, with all of its nearby stations in a list below. onCreate resolves the location from the
 * locationid extra, centres the map on it at zoom 11, builds the overlays and binds the list.
 * addStationOverlays also creates the my-location overlay that onResume enables and onPause
 * disables. It therefore has to run in onCreate before the activity resumes. An analytics session
 * opens in onStart and ends in onStop.
 */
public class NearbyStationsActivity extends AbstractCustomTitleMapActivity {
    private MapView mapView;
    Location location;
    /**
     * This is created by addStationOverlays during onCreate; onResume and onPause expect it to be
     * non-null.
     */
    private MyLocationOverlay myLocationOverlay;
    private ListView stationList;

    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The locationid extra must name a location that findLocation resolves, because the result
		// is used straight away.
		String locationId = getIntent().getExtras().getString("locationid");
		location = Weather.getInstance().getLocations().findLocation(locationId);
        
        setTitle(location.getName());

        stationList = (ListView)findViewById(WidgetIds.stationList);
        
        mapView = (MapView) findViewById(WidgetIds.mapView);
        mapView.setSatellite(false);
        mapView.setBuiltInZoomControls(true);
        
        MapController mapController = mapView.getController();
        
        // GeoPoint takes integer microdegrees, so latitude 48.137154 gives 48137154.0 and intValue
        // truncates it to 48137154.
        Double mapCenterLat = location.getGpsLatitude()*1E6;
        Double mapCenterLon = location.getGpsLongitude()*1E6;
        GeoPoint gpsPoint = new GeoPoint(mapCenterLat.intValue(), mapCenterLon.intValue());
        
        mapController.setCenter(gpsPoint);
        mapController.setZoom(11); // Fixed Zoom Level
        
        addStationOverlays();

        // The list gets the full nearbyStations vector, not only the nine drawn on the map.
        stationList.setAdapter(new StationListAdapter(this, this, LayoutRes.nearbyStationRow,
        		location.getNearbyStations()));
        stationList.setOnItemClickListener(new StationSelectListener(this));

    }

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.startAnalytics(this);
	}


	@Override
	public void onStop() {
		super.onStop();
		// This ends the session that startAnalytics opened in onStart.
		FlurryAgent.onEndSession(this);
	}
    
    @Override
    public final int getLayoutId() {
    	return LayoutRes.nearbyStationsMap;
    }
    
	@Override
	public void onResume()
	{
		super.onResume();
		myLocationOverlay.enableMyLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
		myLocationOverlay.disableMyLocation();
	}

    @Override
    public boolean isRouteDisplayed() {
        return false;
    }

    
    private void addStationOverlays() {
        List<Overlay> mapOverlays = mapView.getOverlays();
        
        
        StationOverlay stationOverlay = new StationOverlay(this, getResources().getDrawable(WidgetDrawables.stationMarker1));

        Vector<Hashtable<String,Object>> nearbyStations = location.getNearbyStations();
        // At most the first nine stations are drawn, one per numbered marker. An entry lacking a
        // String name or Double lat and lon is skipped but still uses its index, so each marker
        // number follows the station's position in the vector.
        for (int i=0; i<Math.min(nearbyStations.size(), 9); i++) {
        	Hashtable<String,Object> station = nearbyStations.get(i);
        	if ( (station != null) && (station.get("name") instanceof String) && (station.get("lat") instanceof Double) && (station.get("lon") instanceof Double) ) {
                double lat = (Double)station.get("lat");
                double lon = (Double)station.get("lon");

                Double gpsLatitude = lat*1E6;
                Double gpsLongitude = lon*1E6;
                GeoPoint point = new GeoPoint(gpsLatitude.intValue(), gpsLongitude.intValue());
                
                OverlayItem overlayitem = new OverlayItem(point, station.get("name").toString(), "");
                Drawable icon = null;
                // Here i is always 0 to 8, so every pass picks one of the nine marker drawables.
                switch (i) {
                	case 0:
                		icon = getResources().getDrawable(WidgetDrawables.stationMarker1);
                		break;
                	case 1:
                		icon = getResources().getDrawable(WidgetDrawables.stationMarker2);
                		break;
                	case 2:
                		icon = getResources().getDrawable(WidgetDrawables.stationMarker3);
                		break;
                	case 3:
                		icon = getResources().getDrawable(WidgetDrawables.stationMarker4);
                		break;
                	case 4:
                		icon = getResources().getDrawable(WidgetDrawables.stationMarker5);
                		break;
                	case 5:
                		icon = getResources().getDrawable(WidgetDrawables.stationMarker6);
                		break;
                	case 6:
                		icon = getResources().getDrawable(WidgetDrawables.stationMarker7);
                		break;
                	case 7:
                		icon = getResources().getDrawable(WidgetDrawables.stationMarker8);
                		break;
                	case 8:
                		icon = getResources().getDrawable(WidgetDrawables.stationMarker9);
                		break;
                }
                
                // A station at the location's own position is left off so it does not cover the
                // location marker.
                if ( !((lat == location.getGpsLatitude()) && (lon == location.getGpsLongitude())) && (icon != null) ) {
                	stationOverlay.addItem(overlayitem, icon);
                }
        	}
        }

        // The location's own marker is added after the stations, using its own drawable and name.
        Double gpsLatitude = location.getGpsLatitude()*1E6;
        Double gpsLongitude = location.getGpsLongitude()*1E6;
        
        GeoPoint point = new GeoPoint(gpsLatitude.intValue(), gpsLongitude.intValue());
        OverlayItem overlayitem = new OverlayItem(point, location.getName(), "");
        stationOverlay.addItem(overlayitem, getResources().getDrawable(WidgetDrawables.locationMarker));
        
        mapOverlays.add(stationOverlay);
        // The my-location overlay is added last, and enableMyLocation in onResume starts its
        // updates.
        myLocationOverlay=new MyLocationOverlay(this, mapView);
        mapOverlays.add(myLocationOverlay);
    }

}

/*
 * Shows a saved location and its nearby stations on an osmdroid map with MAPNIK tiles, and lists
 * every nearby station below it. The location comes from the locationid extra. onCreate centres
 * the map on it at zoom 11, draws up to nine station markers plus the location's own marker, and
 * binds the list. There is no my-location overlay, so no resume or pause handling is needed. An
 * analytics session runs from onStart to onStop.
 */
package com.zalvira.beweather;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import com.zalvira.beweather.data.Location;
import com.flurry.android.FlurryAgent;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class NearbyStationsOsmActivity extends AbstractCustomTitleActivity {
    Location location;
    private ListView stationList;
    private MapView osmMapView;

    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		String locationId = getIntent().getExtras().getString("locationid");
		// The extra must name a location findLocation can resolve, since its name is read on the
		// next line.
		this.location = Weather.getInstance().getLocations().findLocation(locationId);
        
        this.setTitle(this.location.getName());

        this.stationList = (ListView)this.findViewById(WidgetIds.stationList);
        
        this.osmMapView = (MapView)this.findViewById(WidgetIds.mapView);
        // MAPNIK is osmdroid's tile source for the standard OpenStreetMap rendering.
        this.osmMapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK);
        this.osmMapView.setBuiltInZoomControls(true);
        

        
        org.osmdroid.views.MapController mapController = this.osmMapView.getController();
        
        Double mapCenterLat = this.location.getGpsLatitude()*1E6;
        Double mapCenterLon = this.location.getGpsLongitude()*1E6;
        // This GeoPoint also takes integer microdegrees: longitude 11.575382 times 1E6 is
        // truncated by intValue to 11575382.
        GeoPoint gpsPoint = new GeoPoint(mapCenterLat.intValue(), mapCenterLon.intValue());

        
        mapController.setZoom(11); // Fixed Zoom Level
        mapController.setCenter(gpsPoint);

        
        //add overlay
        
        List<org.osmdroid.views.overlay.Overlay> mapOverlays = this.osmMapView.getOverlays();
        
        
        // Each item below is added with its own numbered icon, and the location itself gets
        // locationMarker.
        OsmStationOverlay stationOverlay = new OsmStationOverlay(this, getResources().getDrawable(WidgetDrawables.stationMarker1));

        Vector<Hashtable<String,Object>> nearbyStations = this.location.getNearbyStations();
        // Only the first nine entries are considered. An invalid entry is skipped but keeps its
        // index, so marker numbers match positions in the vector.
        for (int i=0; i<java.lang.Math.min(nearbyStations.size(), 9); i++) {
        	Hashtable<String,Object> station = nearbyStations.get(i);
        	if ( (station != null) && (station.get("name") instanceof String) && (station.get("lat") instanceof Double) && (station.get("lon") instanceof Double) ) {
                double lat = (Double)station.get("lat");
                double lon = (Double)station.get("lon");

                Double gpsLatitude = lat*1E6;
                Double gpsLongitude = lon*1E6;
                GeoPoint point = new GeoPoint(gpsLatitude.intValue(), gpsLongitude.intValue());
                
                // osmdroid's OverlayItem takes title, snippet and point in that order, while the
                // Google Maps class takes the point first.
                org.osmdroid.views.overlay.OverlayItem overlayitem = new org.osmdroid.views.overlay.OverlayItem(station.get("name").toString(), "", point);
                Drawable icon = null;
                // Within the loop i runs from 0 to 8, so each case supplies a drawable.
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
                
                // Leaves out a station at the location's own position, and any without an icon.
                if ( !((lat == this.location.getGpsLatitude()) && (lon == this.location.getGpsLongitude())) && (icon != null) ) {
                	stationOverlay.addItem(overlayitem, icon);
                }
        	}
        }

        Double gpsLatitude = this.location.getGpsLatitude()*1E6;
        Double gpsLongitude = this.location.getGpsLongitude()*1E6;
        
        GeoPoint point = new GeoPoint(gpsLatitude.intValue(), gpsLongitude.intValue());
        org.osmdroid.views.overlay.OverlayItem overlayitem = new org.osmdroid.views.overlay.OverlayItem(this.location.getName(), "", point);
        // The location's marker is added after every station marker.
        stationOverlay.addItem(overlayitem, getResources().getDrawable(WidgetDrawables.locationMarker));
        
        mapOverlays.add(stationOverlay);

        // The list gets the whole nearbyStations vector, including stations beyond the nine drawn
        // or skipped on the map.
        this.stationList.setAdapter(new OsmStationListAdapter(this, this, LayoutRes.nearbyStationRow,
        		this.location.getNearbyStations()));
        this.stationList.setOnItemClickListener(new StationItemClickListener(this));

    }

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.startAnalytics(this);
	}


	@Override
	public void onStop() {
		super.onStop();
		// This closes the session started through AnalyticsHelper in onStart.
		FlurryAgent.onEndSession(this);
	}
    
    @Override
    protected final int getLayoutId() {
    	return LayoutRes.nearbyStationsOsm;
    }
}

/*
 * Shows an animated radar map centred on one stored location. onCreate reads the locationid, title
 * and url extras, picks map or satellite imagery from preferences, and adds the radar overlay, a
 * location marker and a my-location overlay. Play/pause and step buttons drive the RadarOverlay,
 * and FrameIndicatorBarView shows its frame count and position. onResume starts the radar download
 * and location tracking, onPause stops tracking, and onDestroy releases the frames.
 */
package com.zalvira.beweather;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalvira.beweather.data.Location;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class GoogleMapRadarViewerActivity extends AbstractCustomTitleMapActivity {

	View titlebarView;
	MapView mapView;
	
	RadarOverlay radarOverlay;
	private org.osmdroid.google.wrapper.MyLocationOverlay locationOverlay;
	
	private ImageButton playPauseButton;
	
	private FrameIndicatorBarView frameIndicatorBar;
	
	/**
	 * Used by distanceMiles as the sphere radius, so results are in miles.
	 */
	private static double EARTH_RADIUS_MILES = 3968.0;
	private View loadingView;

	
	/**
	 * Copies the overlay's frame count and index to the indicator bar when run.
	 */
	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			updateFrameIndicator();
		}
	};
	

	Location location;

	final Runnable mapRefresher = new GoogleMapRadarRefresher(this);
	
	@Override
	public final int getLayoutId() {
		return LayoutRes.radar_viewer;
	}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The extras must be present with locationid, title and url. The id must match a stored
        // location, since location is dereferenced directly below.
        String locationId = getIntent().getExtras().getString("locationid");
        location = Weather.getInstance().getLocations().findLocation(locationId);
        SharedPreferences prefs = Weather.getInstance().getPreferences();
        
        setTitle(getIntent().getExtras().getString("title"));


        
        mapView = (MapView) findViewById(WidgetIds.radar_map_view);
        
        playPauseButton = (ImageButton) findViewById(WidgetIds.play_pause_button);
        
        frameIndicatorBar = (FrameIndicatorBarView) findViewById(WidgetIds.frame_indicator_bar);
        titlebarView = findViewById(WidgetIds.titlebar_view);
        loadingView = findViewById(WidgetIds.loading_view);

		// Any radarmaplayer value other than "map" (the default) selects satellite imagery.
		if (prefs.getString("radarmaplayer", "map").equals("map")) {
			mapView.setSatellite(false);
		} else {
			mapView.setSatellite(true);
		}
        
        
        mapView.setBuiltInZoomControls(true);
        
        
        MapController mapController = mapView.getController();

        
        // GeoPoint takes microdegrees, e.g. latitude 42.5 becomes 42500000; intValue truncates any
        // fraction.
        Double lat = location.getGpsLatitude() * 1E6;
        Double lng = location.getGpsLongitude() * 1E6;
        
        
        GeoPoint geoPoint = new GeoPoint(lat.intValue(), lng.intValue());
        
        mapController.setCenter(geoPoint);
        
        mapController.setZoom(9);
        
        String url = getIntent().getExtras().getString("url");
        
        // The loading view is made visible only for URLs with the prefix tested here; otherwise it
        // keeps its layout visibility.
        if (url.startsWith("http://radblast-mi.wunderground.com")) {
            loadingView.setVisibility(View.VISIBLE);
        }
        List<Overlay> overlays = mapView.getOverlays();
        radarOverlay = new RadarOverlay(this, mapView, url);
        RadarItemOverlay itemizedOverlay =
                new RadarItemOverlay(this, getResources().getDrawable(WidgetDrawables.location_marker));
        itemizedOverlay.addItem(
            new OverlayItem(
                geoPoint, location.getName(), ""),
                getResources().getDrawable(WidgetDrawables.location_marker));
        // Overlays are drawn in list order, so the marker and my-location dot sit above the radar
        // image.
        overlays.add(radarOverlay);
        overlays.add(itemizedOverlay);
        
        locationOverlay = new org.osmdroid.google.wrapper.MyLocationOverlay(this, mapView);
        overlays.add(locationOverlay);
        // Both updates read radarOverlay, so they must come after it is created above.
        updatePlayButton();
        
        updateFrameIndicator();
        
        

        Button mapUrlButton = (Button) getLayoutInflater().inflate(LayoutRes.titlebar_button, null);
        mapUrlButton.setText("Select Map");
        mapUrlButton.setOnClickListener(new RadarManagerLaunchListener(this));
        
        this.addTitlebarView(mapUrlButton);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frames are released only if the overlay was created and holds frames.
        if (radarOverlay != null && radarOverlay.frames != null) {
            radarOverlay.frames.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download is started again on every resume, not just the first.
        radarOverlay.startDownload();
        // Location updates run only while resumed, paired with disableMyLocation in onPause.
        locationOverlay.enableMyLocation();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        locationOverlay.disableMyLocation();
    }
    
    public void onStart() {
		super.onStart();
		
		AnalyticsHelper.startAnalytics(this);

	}
	
	public void onStop() {
		super.onStop();
		com.flurry.android.FlurryAgent.onEndSession(this);
	}
    
  

    /**
     * Toggles playback, then refreshes the icon so it matches the new state.
     */
    public void onPlayPauseClicked(View view){
        if (radarOverlay.isPaused()) {
            radarOverlay.resume();
        } else {
            radarOverlay.pause();
        }
        
        
        updatePlayButton();
    }
    
    public void onStepClicked(View view) {
        radarOverlay.showNextFrame();
    }


    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
    }


	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
	     MenuInflater inflater = getMenuInflater();
	     inflater.inflate(MenuRes.radar_viewer, menu);
	     return true;
	 }



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    super.onOptionsItemSelected(item);
		
	    int id = item.getItemId();
		if (id == ViewIds.menu_reload) {
	        return true;
	    }
	    if (id == ViewIds.menu_maps) {
	        // Passes the location's station id; a RESULT_OK from that screen closes this viewer
	        // through onActivityResult.
	        Intent radarManagerIntent = new Intent(this, RadarManagerActivity.class);
	        radarManagerIntent.putExtra("locationid", location.getStationId());
			startActivityForResult(radarManagerIntent, 0);
	        return true;
	    }
	    
	    return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any RESULT_OK finishes this activity, and other results
		// keep it open.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
    
	
	@Override
	public boolean isRouteDisplayed() {
		return false;
	}
	

	// haversine distance between two points, in miles
	public static double distanceMiles(double lon1, double lat1, double lon2, double lat2) {
	    double dlat = (lat2-lat1) * (Math.PI/180);
	    double dlon = (lon2-lon1) * (Math.PI/180);
	    double a = Math.sin(dlat/2) *
	            Math.sin(dlat/2) +
	            Math.cos((lat1) * (Math.PI/180)) *
	            Math.cos((lat2) * (Math.PI/180)) *
	            Math.sin(dlon/2) *
	            Math.sin(dlon/2);        
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
	    return EARTH_RADIUS_MILES * c;
	}
	
    
    private void updatePlayButton() {
    	// The icon shows the action a click will take: play while paused, pause while running.
    	if (radarOverlay.isPaused()) {
    		playPauseButton.setImageResource(WidgetDrawables.play_button);
    	} else {
    		playPauseButton.setImageResource(WidgetDrawables.pause_button);
    	}
	}
    
     final void updateFrameIndicator() {
        // Setting the count before the index lets the bar re-measure for the new count before it
        // redraws.
        frameIndicatorBar.setFrameCount(radarOverlay.getFrameCount());
        frameIndicatorBar.setSelectedIndex(radarOverlay.getFrameIndex());
    }

}

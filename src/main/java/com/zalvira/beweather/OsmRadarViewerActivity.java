package com.zalvira.beweather;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalvira.beweather.data.Location;

import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Shows the radar overlay and a marker for the location on an OpenStreetMap map view.
 */
public class OsmRadarViewerActivity extends AbstractCustomTitleActivity {

	/**
	 * Used as the earth radius by haversineDistance, so its results are in miles.
	 */
	private static double earthRadiusMiles = 3968;

	Location location;
	MapView mapView;
	OsmRadarOverlay radarOverlay;

	private ImageButton playPauseButton;
	private FrameIndicatorBarView frameIndicatorBar;

	View mapControls;
	private View warningView;

	Runnable refreshTask = new RadarRefreshRunnable( this );

	@Override
	protected final int getLayoutId() {
		return LayoutIds.osm_radar_viewer;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// The intent must carry "locationid", "title" and "url" extras naming a known location; a
		// missing one fails here with a null dereference.
		Bundle extras = getIntent().getExtras();
		String locationId = extras.getString( "locationid" );

		location = Weather.getInstance().getLocations().findLocation( locationId );

		setTitle( getIntent().getExtras().getString( "title" ) );

		mapView = (MapView) findViewById( ViewIds.radar_view );
		playPauseButton = (ImageButton) findViewById( ViewIds.play_pause_button );
		frameIndicatorBar = (FrameIndicatorBarView) findViewById( ViewIds.frame_indicator_bar );
		mapControls = findViewById( ViewIds.map_controls );
		warningView = findViewById( ViewIds.warning_view );

		mapView.setTileSource( org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK );
		mapView.setBuiltInZoomControls( true );
		
		org.osmdroid.views.MapController mapController = mapView.getController();

		// The GeoPoint takes integer microdegrees, e.g. 42.5 degrees becomes 42500000.
		Double lat = location.getGpsLatitude() * 1E6;
		Double lng = location.getGpsLongitude() * 1E6;

		GeoPoint point = new GeoPoint( lat.intValue(), lng.intValue() );
		mapController.setZoom( 9 );
		mapController.setCenter( point );

		String radarUrl = getIntent().getExtras().getString( "url" );

		// Radar from this host shows the warning view.
		if ( radarUrl.startsWith( "http://radblast-mi.wunderground.com" ) ) {
			warningView.setVisibility( View.VISIBLE );
		}
		
		List overlays = mapView.getOverlays();
		radarOverlay = new OsmRadarOverlay( this, mapView, radarUrl );

		RadarMarkerOverlay ol2 = new RadarMarkerOverlay( this, getResources().getDrawable( DrawableIds.location_marker ) );
		org.osmdroid.views.overlay.OverlayItem item = new org.osmdroid.views.overlay.OverlayItem( location.getName(), "", point );
		ol2.addItem( item, getResources().getDrawable( DrawableIds.location_marker ) );

		// The radar is added before the marker so the marker is drawn on top.
		overlays.add( radarOverlay );
		overlays.add( ol2 );

		updatePlayPauseIcon();
		updateFrameIndicator();

		Button menuButton = (Button) getLayoutInflater().inflate( LayoutIds.title_button, null );
		menuButton.setText( "Select Map" );
		menuButton.setOnClickListener( new RadarSettingsClickListener( this ) );
		addTitlebarView( menuButton );
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// ensure the radar view releases its frames
		if ( radarOverlay != null && radarOverlay.radarFrames != null ) {
			// Frames are released once the activity is gone.
			radarOverlay.radarFrames.release();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The radar is reloaded on every resume, including the first one after onCreate.
		radarOverlay.reloadRadar();
	}

	/* Start Flurry Analytics */
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.startAnalytics( this );
	}

	/* Stop Flurry Analytics */
	@Override
	public void onStop() {
		super.onStop();
		com.flurry.android.FlurryAgent.onEndSession( this );
	}

	/**
	 * Executed when the play/pause icon is clicked. Toggle the state of the radar view and update the icon.
	 */
	public void onPlayPauseClicked( View view ) {
		if ( radarOverlay.isPaused() ) {
			radarOverlay.resume();
		}
		else {
			radarOverlay.pause();
		}
		updatePlayPauseIcon();
	}

	/**
	 * Executed when the step forward icon is clicked. Call the radar view step method and update the frame indicator bar.
	 */
	public void onStepClicked( View view ) {
		radarOverlay.advanceAndRedraw();
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		super.onCreateOptionsMenu( menu );
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( MenuRes.radar_viewer, menu );
		return true;
	}

	// determine which menu item was the source
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		super.onOptionsItemSelected( item );

		if ( item.getItemId() == ViewIds.menu_reload ) {
			// reload
		}
		else if ( item.getItemId() == ViewIds.menu_maps ) {
			// edit
			final Intent intent = new Intent( this, RadarManagerActivity.class );
			// The manager is given the station id as its location id, so findLocation must accept
			// station ids.
			intent.putExtra( "locationid", location.getStationId() );
			startActivityForResult( intent, 0 );
		}

		return true;
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

		if ( resultCode == RESULT_OK ) {
			// A successful result from the manager means another map was chosen, so this viewer
			// closes.
			finish();
		}
	}

	/**
	 * @param lon1
	 *            in decimal degrees for point 1
	 * @param lat1
	 *            in decimal degrees for point 1
	 * @param lon2
	 *            in decimal degrees for point 2
	 * @param lat2
	 *            in decimal degrees for point 2
	 * @return great-circle distance in miles
	 */
	public static double haversineDistance( double lon1, double lat1, double lon2, double lat2 ) {
		// Differences are converted from degrees to radians before applying the haversine formula.
		double dLat = ( lat2 - lat1 ) * ( Math.PI / 180 );
		double dLon = ( lon2 - lon1 ) * ( Math.PI / 180 );

		double a = Math.sin( dLat / 2 ) * Math.sin( dLat / 2 ) + Math.sin( dLon / 2 ) * Math.cos( lat1 * ( Math.PI / 180 ) ) * Math.cos( lat2 * ( Math.PI / 180 ) ) * Math.sin( dLon / 2 );
		// c is the central angle in radians; multiplying by the radius gives the arc length.
		double c = 2 * Math.atan2( Math.sqrt( a ), Math.sqrt( 1 - a ) );

		return earthRadiusMiles * c;
	}

	/**
	 * Set the correct play/pause icon in the main view based on the current state of the radar view.
	 */
	private void updatePlayPauseIcon() {
		if ( radarOverlay.isPaused() ) {
			playPauseButton.setImageResource( DrawableIds.play );
		}
		else {
			playPauseButton.setImageResource( DrawableIds.pause );
		}
	}

	/**
	 * Set the frame count and current index of the frame indicator bar from the current state of the radar view.
	 */
	final void updateFrameIndicator() {
		frameIndicatorBar.setFrameCount( radarOverlay.getFrameCount() );
		frameIndicatorBar.setSelectedIndex( radarOverlay.getFrameIndex() );
	}
}

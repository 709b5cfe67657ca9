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

/**
 * The RadarViewerActivity fetches the specified radar image URL and displays it in a RadarView instance.
 */
public class RadarViewerActivity extends AbstractCustomTitleActivity {

	/**
	 * Not read in this class.
	 */
	private static double earthRadiusMiles = 3968;

	Location location;

	RadarView radarView;

	String radarUrl;

	private ImageButton playPauseButton;
	private FrameIndicatorBarView frameIndicatorBar;

	RadarImageDownloadTask reloadTask;

	@Override
	protected final int getLayoutId() {
		return LayoutIds.radar_viewer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		String locationId = extras.getString( "locationid" );
		// The intent must carry "locationid" and "title" extras naming a known location.
		location = Weather.getInstance().getLocations().findLocation( locationId );

		setTitle( getIntent().getExtras().getString( "title" ) );

		radarView = (RadarView) findViewById(ViewIds.radar_view);
		playPauseButton = (ImageButton) findViewById(ViewIds.play_pause_button);
		frameIndicatorBar = (FrameIndicatorBarView) findViewById(ViewIds.frame_indicator_bar);
		radarView.addListener( new RadarViewerRefreshCallback( this ) );
		// The layout listener is registered before the first layout, when the view size becomes
		// known.
		radarView.getViewTreeObserver().addOnGlobalLayoutListener( new RadarLayoutListener( this ) );

		updatePlayPauseIcon();
		updateFrameIndicator();

		Button selectMapButton = (Button)getLayoutInflater().inflate(LayoutIds.title_button, null);
		selectMapButton.setText("Select Map");
		selectMapButton.setOnClickListener(new OpenRadarManagerClickListener(this));
		addTitlebarView(selectMapButton);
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

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// ensure the radar view releases its frames
		if ( radarView != null ) {
			// Decoded frames are released once the activity is gone.
			radarView.releaseFrames();
		}
	}

	/**
	 * Executed when the play/pause icon is clicked. Toggle the state of the radar view and update the icon.
	 */
	public void onPlayPauseClicked( View view ) {
		if ( radarView.isPlaying() ) {
			radarView.pause();
		}
		else {
			radarView.play();
		}
		updatePlayPauseIcon();
	}

	/**
	 * Executed when the step forward icon is clicked. Call the radar view step method and update the frame indicator bar.
	 */
	public void onStepClicked( View view ) {
		radarView.stepFrame();
	}

	public void onReloadClicked( View view ) {
		reloadTask = new RadarImageDownloadTask( this );
		// Each reload starts a new download task, replacing the field reference.
		reloadTask.execute( radarUrl );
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
		boolean retValue = true;

		if ( item.getItemId() == ViewIds.menu_reload ) {
			// refresh
			reloadTask = new RadarImageDownloadTask( this );
			reloadTask.execute( radarUrl );
		}
		else if ( item.getItemId() == ViewIds.menu_maps ) {
			// edit
			final Intent intent = new Intent( this, RadarManagerActivity.class );
			intent.putExtra( "locationid", location.getStationId() );
			startActivityForResult( intent, 0 );
		}

		return retValue;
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
	 * Set the correct play/pause icon in the main view based on the current state of the radar view.
	 */
	private void updatePlayPauseIcon() {
		if ( radarView.isPlaying() ) {
			playPauseButton.setImageResource( DrawableIds.pause );
		}
		else {
			playPauseButton.setImageResource( DrawableIds.play );
		}
	}

	/**
	 * Set the frame count and current index of the frame indicator bar from the current state of the radar view.
	 */
	final void updateFrameIndicator() {
		frameIndicatorBar.setFrameCount( radarView.getFrameCount() );
		frameIndicatorBar.setSelectedIndex( radarView.getFrameIndex() );
	}
}

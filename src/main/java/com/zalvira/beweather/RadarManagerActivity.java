/*
 * Manages the list of maps (Location.Media entries) for the location named by the "locationid"
 * extra. Tapping a row opens it, the context menu sets the default, edits or deletes it, and the
 * options menu or add button adds a new one. Adding and editing both go through
 * LocationMediaActivity, told apart by request codes 1 and 2. Its result extras name, url, viewer
 * and, for edits, custom are applied to the location before the adapter is refreshed. All
 * locations are saved on every pause. The static openMedia picks a viewer from the media's type
 * and is reached from other screens through openDefaultMedia and openMediaInNewTask.
 */
package com.zalvira.beweather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvira.beweather.data.Location;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RadarManagerActivity extends AbstractCustomTitleListActivity {

	Location location;
	/**
	 * Built over the same location, so each change below is followed by notifyDataSetChanged to
	 * redraw the list.
	 */
	RadarMediaListAdapter mediaAdapter;

	@Override
	protected final int getLayoutId() {
		return LayoutIds.radar_manager;
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		Bundle extras = getIntent().getExtras();
		String locationId = extras.getString( "locationid" );
		location = Weather.getInstance().getLocations().findLocation( locationId );

		setTitle( location.getName() );

		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu( listView );

		mediaAdapter = new RadarMediaListAdapter( this, location );

		setListAdapter( mediaAdapter );

		// did a radar get selected?
		listView.setOnItemClickListener( new RadarManagerItemClickListener( this ) );
	}

	/**
	 * Opens the tapped map in its viewer.
	 */
	final void processRadarClick( Location location, int position ) {
		// Flags 0 keeps the launch in the current task.
		openMedia( this, location, position, 0 );
	}

	// adds a new map
	public void onAddMediaClicked( View view ) {
		// Request code 1 marks an add, handled in onActivityResult.
		startActivityForResult( new Intent( this, LocationMediaActivity.class ), 1 );
	}

	// new dialog responser
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

		switch ( requestCode ) {
			case 1:
				// new radar dialog
				if ( resultCode == RESULT_OK ) {
					String name = data.getStringExtra( "name" );
					String url = data.getStringExtra( "url" );
					// A missing viewer extra gives type 0, which openMedia sends to the bitmap
					// viewer.
					int viewer = data.getIntExtra( "viewer", 0 );

					Location.Media radar = new Location.Media( name, url );
					radar.setType( viewer );

					location.addMedia( radar );
					mediaAdapter.notifyDataSetChanged();
				}
				break;

			case 2:
				// edit radar dialog
				if ( resultCode == RESULT_OK ) {
					String name = data.getStringExtra( "name" );
					String url = data.getStringExtra( "url" );
					int viewer = data.getIntExtra( "viewer", 0 );
					// The position sent as "custom" when editing began, identifying which entry to
					// update.
					int ordinal = data.getIntExtra( "custom", 0 );

					Location.Media radar = location.getMedia( ordinal );

					radar.setName( name );
					radar.setUrl( url );
					radar.setType( viewer );
					// The existing media is changed in place rather than added, so the location is
					// flagged through markDirty.
					location.markDirty();

					mediaAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	// context menu
	@Override
	// Provide the context menu for the selected item.
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		super.onCreateContextMenu( menu, v, menuInfo );

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Location.Media radar = location.getMedia( info.position );

		menu.setHeaderTitle( radar.getName() );
		// Item ids 1, 2 and 3 are matched by the switch in onContextItemSelected; Set as Default
		// is always offered, Edit only for visible media and Delete only for enabled ones.
		menu.add( 0, 3, 0, "Set as Default" );

		if ( radar.isVisible() ) {
			menu.add( 0, 2, 0, "Edit" );
		}

		if ( radar.isEnabled() ) {
			menu.add( 0, 1, 0, "Delete" );
		}
	}

	@Override
	// Method called when a menu item is selected.
	public boolean onContextItemSelected( MenuItem item ) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean success = true;

		switch ( item.getItemId() ) {
			case 1: // Delete
			{
				final int position = info.position;
				final Location.Media radar = location.getMedia( position );

				// Nothing is removed here; the position goes to the listener on the Delete button,
				// and Cancel, with a null listener, just closes the dialog.
				new AlertDialog.Builder( this ).setIcon( android.R.drawable.ic_dialog_alert ).setTitle( radar.getName() ).setMessage( "Do you really want to delete this map?" )
						.setPositiveButton( "Delete", new RadarManagerRemoveClickListener( this, position ) ).setNegativeButton( "Cancel", null ).show();
				break;
			}
			case 2: // Edit
			{
				final int position = info.position;
				final Location.Media radar = location.getMedia( position );

				final Intent intent = new Intent( this, LocationMediaActivity.class );
				intent.putExtra( "name", radar.getName() );
				intent.putExtra( "url", radar.getUrl() );
				intent.putExtra( "viewer", radar.getType() );
				// The list position travels out and back as "custom" so the result handler knows
				// which entry was edited.
				intent.putExtra( "custom", position );
				startActivityForResult( intent, 2 );
				break;
			}
			case 3: // Set as Default
				location.setDefaultMedia( info.position );
				mediaAdapter.notifyDataSetChanged();
				break;
		}

		// Always true, so every context item counts as handled.
		return success;
	}

	// dialogs
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog = null;

		AlertDialog.Builder builder;
		switch ( id ) {
			// no radars added
			case 0:
				// Dialog id 0 tells the user no maps exist; any other id yields null.
				builder = new AlertDialog.Builder( this ).setTitle( StringRes.NO_MAPS_ADDED ).setMessage( StringRes.THERE_ARE_CURRENTLY_NO_MAPS_ADDED ).setPositiveButton( StringRes.OK, new RadarManagerNoOpClickListener( this ) )
						.setOnCancelListener( new RadarManagerCancelListener( this ) );

				dialog = builder.create();
				break;
		}

		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause persists the changes made on this screen when the user leaves it.
		Weather.getInstance().saveLocations();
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

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		super.onCreateOptionsMenu( menu );
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( MenuRes.radar_manager, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		super.onOptionsItemSelected( item );

		if ( item.getItemId() == ViewIds.menu_add_map ) {
			// add button
			startActivityForResult( new Intent( this, LocationMediaActivity.class ), 1 );
		}

		return true;
	}
	
	// STATICS

	/**
	 * True when the device offers the Google Maps library, which the Google map screens need.
	 */
	static boolean hasGoogleMaps( Context context ) {
		String[] libraries = context.getPackageManager().getSystemSharedLibraryNames();
		// getSystemSharedLibraryNames can return null, which is treated as no Google Maps library.
		return libraries != null && Arrays.asList( libraries ).contains( "com.google.android.maps" );
	}

	public static void openDefaultMedia( Context context, Location location ) {
		RadarManagerActivity.openMedia( context, location, location.getDefaultMedia(), 0 );
	}

	public static void openMediaInNewTask( Context context, Location location ) {
		// FLAG_ACTIVITY_NEW_TASK lets the viewer start from a context that is not an activity.
		RadarManagerActivity.openMedia( context, location, location.getDefaultMedia(), Intent.FLAG_ACTIVITY_NEW_TASK );
	}

	/**
	 * Type 0 opens the bitmap viewer, type 2 the map viewer (Google Maps where the device has it,
	 * OpenStreetMap otherwise), and any other type opens the URL in an outside app; a missing
	 * ordinal does nothing.
	 */
	static void openMedia( Context context, Location location, int ordinal, int flags ) {
		final Location.Media radar = location.getMedia( ordinal );

		if ( radar != null ) {
			if ( radar.getType() == 0 ) {
				Map<String, String> params = new HashMap<String, String>();
				params.put( "Map Type", "Built-In" );
				com.flurry.android.FlurryAgent.logEvent( "Viewing Map", params );

				// open the built in viewer
				Intent intent = new Intent( context, RadarViewerActivity.class );
				// Flags are set only when given, so 0 leaves the intent's flags untouched.
				if ( flags != 0 ) {
					intent.setFlags( flags );
				}
				// The viewer finds its location again by this station id.
				intent.putExtra( "locationid", location.getStationId() );
				intent.putExtra( "url", radar.getUrl() );
				intent.putExtra( "title", radar.getName() );
				context.startActivity( intent );
			}
			else if ( radar.getType() == 2 ) {
				Map<String, String> params = new HashMap<String, String>();
				params.put( "Map Type", "Built-In Dynamic" );
				com.flurry.android.FlurryAgent.logEvent( "Viewing Map", params );

				// open the built in viewer
				Intent intent = new Intent( context, hasGoogleMaps( context ) ? GoogleMapRadarViewerActivity.class : OsmRadarViewerActivity.class );
				if ( flags != 0 ) {
					intent.setFlags( flags );
				}
				intent.putExtra( "locationid", location.getStationId() );
				intent.putExtra( "url", radar.getUrl() );
				intent.putExtra( "title", radar.getName() );
				context.startActivity( intent );
			}
			else {
				Map<String, String> params = new HashMap<String, String>();
				params.put( "Map Type", "Custom" );
				com.flurry.android.FlurryAgent.logEvent( "Viewing Map", params );

				// Placeholders are filled before parsing: $lat$ and $lon$ with the location's
				// coordinates, $frames$ with the radarframecount preference or "7"; a URL ending
				// "?lat=$lat$&n=$frames$" with latitude 40.5 and no preference set becomes
				// "?lat=40.5&n=7".
				try {
					// convert wildcards
					String url = radar.getUrl().replace( "$lat$", Double.toString( location.getGpsLatitude() ) )
							.replace( "$lon$", Double.toString( location.getGpsLongitude() ) )
							.replace( "$frames$", Weather.getInstance().getPreferences().getString( "radarframecount", "7" ) );

					// fire off intent
					Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
					if ( flags != 0 ) {
						intent.setFlags( flags );
					}
					context.startActivity( intent );
				}
				catch ( ActivityNotFoundException anfe ) {
					// no activity can handle the URL
				}
			}
		}
	}
	
}

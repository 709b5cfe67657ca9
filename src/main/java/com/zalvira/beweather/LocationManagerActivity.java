/*
 * Manages the saved locations held by the Weather singleton. The list supports drag-and-drop
 * reordering, per-location advisory and auto-update toggles, removal after confirmation, and
 * opening a location in MainActivity. Add buttons and the menu open the search screen. Each row
 * button handler recovers the row position from an Integer tag on the button's parent view. A
 * broadcast receiver is registered in onCreate for location changes and unregistered in onDestroy.
 */
package com.zalvira.beweather;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.Locations;
import com.zalvira.util.DragNDropListView;
import com.zalvira.util.DropListener;

public class LocationManagerActivity extends AbstractCustomTitleListActivity implements DropListener {
	LocationListAdapter adapter;
	private Locations locations;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; this pairing has to stay intact,
	 * because unregistering a receiver that was never registered throws.
	 */
	private BroadcastReceiver changeReceiver = new LocationChangeReceiver(this);
	
	@Override
	protected final int getLayoutId() {
		return LayoutRes.locationmanager;
	}
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setTitle(StringRes.locationmanagertitle);

		// The adapter displays this same Locations object, and onItemMoved reorders it in place.
		locations = Weather.getInstance().getLocations();
        
        DragNDropListView lv = (DragNDropListView)getListView();
        adapter = new LocationListAdapter(this, locations);
        setListAdapter(adapter);
        // Drops on the list are routed to onItemMoved.
        lv.setDropListener(this);
        
		IntentFilter filter = new IntentFilter();
		filter.addAction(Locations.locationsChangedAction);
		filter.addAction(Locations.locationChangedAction);
		registerReceiver(changeReceiver, filter);
    }

    @Override
	public void onStart() {
		super.onStart();
	    AnalyticsHelper.startAnalytics(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		com.flurry.android.FlurryAgent.onEndSession(this);
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(changeReceiver);
    }

    /** Called when the menu button is pressed */
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.locationmanager, menu);
	    return true;
	}
	
	/** Called when a menu item is selected */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if(item.getItemId() == WidgetIds.menuaddlocation) {
	        Intent loc_find_intent = new Intent(this, LocationSearchActivity.class);
        	startActivity(loc_find_intent);
		}
		// Returns true for every item, including ones other than the add item.
		return true;
	}

	public void onAddClicked(View v) {
        Intent loc_find_intent = new Intent(this, LocationSearchActivity.class);
    	startActivity(loc_find_intent);
	}
	
	public void onDeleteClicked(View view) {
		// Expects the clicked button's direct parent to carry the row position as an Integer; any
		// other tag makes the click do nothing.
		Object tag = ((View)view.getParent()).getTag();
		if(tag instanceof Integer) {
			int position = (Integer)tag;
			Location loc = Weather.getInstance().getLocations().getLocation(position);
			// The dialog only asks for confirmation; removal is carried out by
			// RemoveLocationListener using the captured position.
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(loc.getName())
			.setMessage("Do you really want to remove this location?")
			.setPositiveButton("Remove", new RemoveLocationListener(this, position))
			.setNegativeButton("Cancel", null)
			.show();
		}
	}
    public void onAlertToggleClicked(View view) {
		Object tag = ((View)view.getParent()).getTag();
		if(tag instanceof Integer) {
			int position = (Integer)tag;
			Location loc = Weather.getInstance().getLocations().getLocation(position);
			// The flag is inverted first so the toast can report the new state; for example, a
			// location with advisories off shows "On" and is then switched on.
			boolean isAdvisoryEnabled = !loc.isAdvisoryEnabled();
			if(isAdvisoryEnabled) {
				Toast.makeText(this, "Advisory Notifications On", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Advisory Notifications Off", Toast.LENGTH_SHORT).show();
			}
			loc.setAdvisoryEnabled(isAdvisoryEnabled);
			// Refreshes the rows so the toggle's new state is displayed.
			adapter.notifyDataSetChanged();
		}
    }
    public void onAutoUpdateToggleClicked(View view) {
		Object tag = ((View)view.getParent()).getTag();
		if(tag instanceof Integer) {
			int position = (Integer)tag;
			Location loc = Weather.getInstance().getLocations().getLocation(position);
			boolean isAutoUpdateEnabled = !loc.isAutoUpdateEnabled();
			if(isAutoUpdateEnabled) {
				Toast.makeText(this, "Auto Update On", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Auto Update Off", Toast.LENGTH_SHORT).show();
			}
			loc.setAutoUpdateEnabled(isAutoUpdateEnabled);
			adapter.notifyDataSetChanged();
		}
    }
    public void onLocationClicked(View view) {
		Object tag = ((View)view.getParent()).getTag();
		if(tag instanceof Integer) {
			int position = (Integer)tag;
			Location loc = Weather.getInstance().getLocations().getLocation(position);
			Intent intent = new Intent(this, MainActivity.class);
			// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
			// closed and it receives this intent with the location's station id.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("locationid", loc.getStationId());
			startActivity(intent);
		}
    }

	@Override
	public final void onItemMoved(int from, int to) {
		// Reorders the shared Locations first, then redraws the list from the new order.
		locations.moveLocation(from, to);
		adapter.notifyDataSetChanged();
	}
}

package com.zalvira.beweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.Locations;

/**
 * Keeps the workspace screens in step with location list changes and single-location updates.
 */
final class WorkspaceLocationChangeReceiver extends BroadcastReceiver {

	/**
	 * Holds the activity for as long as this receiver exists.
	 */
	final MainActivity activity;

	WorkspaceLocationChangeReceiver(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Locations.locationsChangedAction)) {
			// The current screen is read before updateLocationViews() rebuilds the children, so
			// the index is kept across the rebuild.
			int newVisibleView = 0;
			int currentIndex = activity.workspaceView.getCurrentScreen();
			activity.updateLocationViews();
			// A missing "changeinfo" extra defaults to changeReorder and so ends up in the final
			// else branch.
			if(Locations.changeMessage == intent.getIntExtra("changeinfo", Locations.changeReorder)) {
				// Licensing access has changed
				Intent intention = new Intent(context, LicensingActivity.class);
				// The message extra may be null; it is passed on as is.
				intention.putExtra("message", intent.getStringExtra("message"));
				// Started from the activity itself, so no new-task flag is needed.
				activity.startActivity(intention);
			} else if(Locations.changeAdded == intent.getIntExtra("changeinfo", Locations.changeReorder)) {
				// A station was added
				activity.refreshViews();

				// A station was added, so show it
				newVisibleView = activity.workspaceView.getChildCount() -1;
				// The new location is the last child; with no children this index is -1.
				activity.workspaceView.setCurrentScreen(newVisibleView);

				// Update the selected view's location
				if(activity.locations.getLocationCount() > 0) {
					// The newly added location is taken to be the last one in the list.
					Location location = activity.locations.getLocation(activity.locations.getLocationCount()-1);
					activity.updateLocation(location);
				}
			} else {
				activity.refreshViews();

				// Some items were removed/rearranged:
				// stay on the current view unless it no longer exists
				if(currentIndex > (activity.workspaceView.getChildCount()-1)) {
					// The index is checked against the child count after the rebuild. For example,
					// with the old index 3 and 3 children remaining, 3 > 2, so the first screen is
					// shown.
					activity.workspaceView.setCurrentScreen(0);
				} else {
					activity.workspaceView.setCurrentScreen(currentIndex);
				}
			}
		} else if (intent.getAction().equals(Locations.locationChangedAction)) {
			// A static data update occured, so re-create the corresponding view
			Location currentLocation = activity.getCurrentLocation();

			// Only a change to the location on screen causes a rebuild; a missing "locationid"
			// extra throws here.
			if ((currentLocation != null) && intent.getStringExtra("locationid").equals(currentLocation.getStationId())) {
				activity.refreshViews();
			}
		} else if(intent.getAction().equals(Locations.locationUpdatingAction)) {
			// Refresh the header of the current location
			Location currentLocation = activity.getCurrentLocation();

			// Only the header is refreshed here, not the whole view.
			if ((currentLocation != null) && intent.getStringExtra("locationid").equals(currentLocation.getStationId())) {
				// Only the header is refreshed, so a screen in mid-update is not rebuilt.
				activity.updateHeader();
			}
		}
	}
}

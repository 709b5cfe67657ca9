/*
 * Builds a preference screen from an XML resource, filling the temperature-notification location
 * list from the saved locations and showing only the preferences that fit the current auto-update
 * and background choices. The XML is the one named by the host of the launching intent's data URI,
 * or the main preferences when there is no data. onResume wires the click listeners, refreshes the
 * dependent preferences and registers the activity as a shared-preference listener, and onPause
 * removes it. While it is registered, changes to autoupdate or background_type rerun
 * updateDependentPreferences. A picked image returned for request code 1 is stored as a path under
 * background_url.
 */
package com.zalvira.beweather;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.provider.MediaStore;

import com.zalvira.beweather.data.Locations;

public class MainPreferencesActivity extends BasePreferencesActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * These references are kept because updateDependentPreferences removes preferences from
	 * backgroundGroup, and findPreference would no longer find a removed one; these fields are
	 * what let it add them back later.
	 */
	private Preference backgroundSolidColorPref;
	private Preference backgroundGradientTopPref;
	private Preference backgroundGradientBottomPref;
	private Preference backgroundImagePref;
	private PreferenceGroup backgroundGroup;
	private ListPreference tempNotifyLocationPref;

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);

		// Load preferences from XML
		if (getIntent().getData() != null) {
			// The URI host is read as an XML resource name; a name with no matching resource gives
			// id 0, nothing is loaded, and the findPreference lookups below then return null.
			String resourceName = getIntent().getData().getHost();
			int id = getResources().getIdentifier(resourceName, "xml", getPackageName());
			if (id != 0) {
				addPreferencesFromResource(id);
			}
		} else {
			addPreferencesFromResource(PreferenceXmlIds.mainPreferences);
		}

		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

		backgroundSolidColorPref = findPreference("background_solid_color");
		backgroundGradientTopPref = findPreference("background_gradient_top");
		backgroundGradientBottomPref = findPreference("background_gradient_bottom");
		backgroundImagePref = findPreference("background_image");
		backgroundGroup = (PreferenceCategory)findPreference("group_background");

		tempNotifyLocationPref = (ListPreference)findPreference("tempnotifylocation");

		// The two arrays are parallel: entry i is shown as location i's display name and stored as
		// its station id.
		Locations locations = Weather.getInstance().getLocations();
		String[] locationNames = new String[locations.getLocationCount()];
		String[] locationIds = new String[locations.getLocationCount()];
		for (int i=0; i<locations.getLocationCount(); i++) {
			locationNames[i] = locations.getLocation(i).getDisplayName();
			locationIds[i] = locations.getLocation(i).getStationId();
		}

		if (tempNotifyLocationPref != null) {
			tempNotifyLocationPref.setEntries(locationNames);
			tempNotifyLocationPref.setEntryValues(locationIds);

			// With no locations there is no default, so the value is left unset; otherwise the
			// saved choice is selected, falling back to the first location's station id.
			if (locationIds.length > 0) {
				tempNotifyLocationPref.setValue(prefs.getString("tempnotifylocation", locationIds[0]));
			}
		}
		if (getPreferenceManager().findPreference("background_image") != null) {
			getPreferenceManager().findPreference("background_image").setOnPreferenceClickListener(
					new PickImagePreferenceClickListener(this)
			);
		}
		updateSummary("textfont");
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();

		Preference appversion = findPreference("appversion");
		if (appversion != null) {
			// Example title: the version name followed by the device model in parentheses.
			appversion.setTitle("BeWeather Pro " + Weather.getInstance().getVersionName() + " (" + Build.MODEL + ")");
			appversion.setOnPreferenceClickListener(new AppVersionClickListener(this));
		}
		Preference feedback = findPreference("feedback");
		if (feedback != null) {
			feedback.setOnPreferenceClickListener(new FeedbackClickListener(this));
		}

		Preference downloadWvideo = findPreference("wvideodownload");
		if (downloadWvideo != null) {
			downloadWvideo.setOnPreferenceClickListener(new OpenDialogPreferenceClickListener(this));
		}

		// This runs before the listener is registered, so the screen reflects values that were
		// already stored, not only later changes.
		updateDependentPreferences();

		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only these two keys change which preferences are enabled or present.
		if (key.equals("autoupdate")
				|| key.equals("background_type")
				) {
			updateDependentPreferences();
		}
	}

	private void updateDependentPreferences()
	{
		if (findPreference("autoupdate") != null) {
			// This requires autoupdate to hold a value and autoupdateinterval to be on the same
			// screen whenever autoupdate is.
			if (((ListPreference)findPreference("autoupdate")).getValue().equals("disabled")) {
				findPreference("autoupdateinterval").setEnabled(false);
			} else {
				findPreference("autoupdateinterval").setEnabled(true);
			}
		}

		if (findPreference("background_type") != null) {
			// Only the preferences for the chosen type stay in the group. Solid keeps the solid
			// colour, gradient keeps the top and bottom colours, image keeps the image picker, and
			// video keeps none of the four. Any other value leaves the group as it is.
			if (((ListPreference)findPreference("background_type")).getValue().equals("solid")) {
				backgroundGroup.addPreference(backgroundSolidColorPref);
				backgroundGroup.removePreference(backgroundGradientTopPref);
				backgroundGroup.removePreference(backgroundGradientBottomPref);
				backgroundGroup.removePreference(backgroundImagePref);
			} else if (((ListPreference)findPreference("background_type")).getValue().equals("gradient")) {
				backgroundGroup.removePreference(backgroundSolidColorPref);
				backgroundGroup.addPreference(backgroundGradientTopPref);
				backgroundGroup.addPreference(backgroundGradientBottomPref);
				backgroundGroup.removePreference(backgroundImagePref);
			} else if (((ListPreference)findPreference("background_type")).getValue().equals("image")) {
				backgroundGroup.removePreference(backgroundSolidColorPref);
				backgroundGroup.removePreference(backgroundGradientTopPref);
				backgroundGroup.removePreference(backgroundGradientBottomPref);
				backgroundGroup.addPreference(backgroundImagePref);
			} else if (((ListPreference)findPreference("background_type")).getValue().equals("video")) {
				backgroundGroup.removePreference(backgroundSolidColorPref);
				backgroundGroup.removePreference(backgroundGradientTopPref);
				backgroundGroup.removePreference(backgroundGradientBottomPref);
				backgroundGroup.removePreference(backgroundImagePref);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Uri selectedImageUri = data.getData();
			SharedPreferences.Editor edit = Weather.getInstance().getPreferences().edit();

			String result = "";
			// A content URI is turned into a file path through the media store DATA column; any
			// other scheme uses the URI's own path.
			if (selectedImageUri.getScheme().equals("content")) {
				String[] filePathColumn = {MediaStore.Images.Media.DATA};

				Cursor cursor = managedQuery(selectedImageUri, filePathColumn, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
				// Only the first row of the query is read.
				cursor.moveToFirst();
				result = cursor.getString(columnIndex);
			} else {
				result = selectedImageUri.getPath();
			}

			edit.putString("background_url", result);
			// commit writes the value synchronously before returning.
			edit.commit();

		}
	}
}

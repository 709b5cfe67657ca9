/*
 * Shows settings as a list of headers loaded from XML. In two-pane mode the header summaries are
 * cleared, and the home button closes the screen. isValidFragment limits headers to PrefsFragment.
 * That fragment loads the XML named by its resId argument, fills the temperature-notification
 * location list, and adds or removes background and auto-update preferences as
 * MainPreferencesActivity does. It also keeps each summary ending with the preference's current
 * value through updatePreferenceSummary. This runs for every stored key on resume and through
 * PrefsChangedListener while the fragment is resumed; onPause unregisters both listeners.
 */
package com.zalvira.beweather;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.provider.MediaStore;
import android.view.MenuItem;

import com.zalvira.beweather.data.Locations;
import com.zalvira.util.AppSelectorPreference;
import com.zalvira.util.TimePickerPreference;
import com.zalvira.util.TypefacePickerPreference;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MainPreferencesWithHeaders extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActionBar is only available from Honeycomb on, so older releases do without the up
		// arrow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(PreferenceXmlIds.preferenceHeaders, target);

		// Summaries are cleared only in two-pane mode; the single-pane list keeps them.
		if (isMultiPane()) {
			for (Header header : target) {
				header.summary = null;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		if (id == android.R.id.home)
			finish();
		// This returns true for every item, so each menu selection counts as handled, even one
		// that is not home.
		return true;
	}

	/**
	 * Headers may only open this screen's own fragment.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// A null or any other class name gives false.
		return PrefsFragment.class.getName().equals(fragmentName);
	}

	public static class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * As in MainPreferencesActivity, these references are what let removed background preferences
     * be added back to backgroundGroup.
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
        String resourceName = getArguments().getString("resId");
		// The arguments must carry a resId string. A name with no XML resource gives id 0, which
		// leaves the screen empty and every lookup below null.
		int id = getResources().getIdentifier(resourceName, "xml", getActivity().getPackageName());
		if (id != 0) {
			addPreferencesFromResource(id);
		}

        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

        backgroundSolidColorPref = findPreference("background_solid_color");
        backgroundGradientTopPref = findPreference("background_gradient_top");
        backgroundGradientBottomPref = findPreference("background_gradient_bottom");
        backgroundImagePref = findPreference("background_image");
        backgroundGroup = (PreferenceCategory)findPreference("group_background");

        tempNotifyLocationPref = (ListPreference)findPreference("tempnotifylocation");

        Locations locations = Weather.getInstance().getLocations();
        // These parallel arrays map location i's display name to its station id.
        String[] locationNames = new String[locations.getLocationCount()];
        String[] locationIds = new String[locations.getLocationCount()];
        for (int i=0; i<locations.getLocationCount(); i++) {
        	locationNames[i] = locations.getLocation(i).getDisplayName();
        	locationIds[i] = locations.getLocation(i).getStationId();
        }
        
        if (tempNotifyLocationPref != null) {
        	tempNotifyLocationPref.setEntries(locationNames);
        	tempNotifyLocationPref.setEntryValues(locationIds);

        	// With no locations the value stays unset; otherwise it is the saved choice, or the
        	// first station id by default.
        	if (locationIds.length > 0) {
        		tempNotifyLocationPref.setValue(prefs.getString("tempnotifylocation", locationIds[0]));
        	}
        }
        if (getPreferenceManager().findPreference("background_image") != null) {
    		getPreferenceManager().findPreference("background_image").setOnPreferenceClickListener(
    			new PickImagePreferenceClickListener(this)
    		);
        }
    	// onResume refreshes only keys that have a stored value, so the font summary is set here
    	// in case textfont has never been saved.
    	updatePreferenceSummary("textfont");
    }

	@Override
	public void onResume()
	{
		super.onResume();

	    // Only keys present in the preference file are refreshed; preferences never saved keep
	    // their XML summary.
	    Map<String, ?> prefMap = getPreferenceScreen().getSharedPreferences().getAll();
	    for (String key : prefMap.keySet()) {
	         updatePreferenceSummary(key);
	    }
	    
		
	    // Two listeners are active while resumed: this one for summaries and the fragment itself
	    // for dependent preferences. onPause unregisters both.
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(summaryChangeListener) ;

		Preference appversion = findPreference("appversion");
		if (appversion != null) {
			// Unlike MainPreferencesActivity, this title leaves out the device model.
			appversion.setTitle("BeWeather Pro " + Weather.getInstance().getVersionName());
			appversion.setOnPreferenceClickListener(new AppVersionClickListener(getActivity()));
		}
		Preference feedback = findPreference("feedback");
		if (feedback != null) {
			feedback.setOnPreferenceClickListener(new FeedbackClickListener(getActivity()));
		}

	    Preference downloadWvideo = findPreference("wvideodownload");
	    if (downloadWvideo != null) {
	    	downloadWvideo.setOnPreferenceClickListener(new ShowPreferenceDialogClickListener(this));
	    }
	    
        updateDependentPreferences();
        
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	    SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
	    prefs.unregisterOnSharedPreferenceChangeListener(this);
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(summaryChangeListener) ;
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	if (key.equals("autoupdate")
    		|| key.equals("background_type")
    		) {
    		updateDependentPreferences();
    	}
    }
    
    /**
     * This is kept in a field because SharedPreferences holds its listeners only weakly, and a
     * listener referenced nowhere else could be collected and stop firing. The field initializer
     * runs at construction, so the listener exists before the first onResume.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener summaryChangeListener = new PrefsChangedListener(this);
    
    private void updateDependentPreferences()
    {
    	if (findPreference("autoupdate") != null) {
    		// This requires autoupdate to have a value and autoupdateinterval to be on the same
    		// screen.
    		if (((ListPreference)findPreference("autoupdate")).getValue().equals("disabled")) {
    			findPreference("autoupdateinterval").setEnabled(false);
    		} else {
    			findPreference("autoupdateinterval").setEnabled(true);
    		}
    	}

    	if (findPreference("background_type") != null) {
    		// Solid, gradient and image each keep only their own preferences, while video removes
    		// all four. Any other value leaves the group unchanged.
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
			// A content URI is resolved to a file path through the media store DATA column; other
			// schemes use the URI path directly.
			if (selectedImageUri.getScheme().equals("content")) {
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
	
				// managedQuery is an Activity method, so the hosting activity runs the query, and
				// only its first row is read.
				Cursor cursor = getActivity().managedQuery(selectedImageUri, filePathColumn, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
				cursor.moveToFirst();
				result = cursor.getString(columnIndex);
			} else {
				result = selectedImageUri.getPath();
			}

			edit.putString("background_url", result);
			edit.commit();

		}
	}
	/**
	 * This ends the summary with a line holding the current value in guillemets, replacing any
	 * earlier value line. It also swaps the FONTPATH placeholder for the BeWeather folder on
	 * external storage.
	 */
	protected final void updatePreferenceSummary(String key) {
		Preference pref = findPreference(key);
		String value = null;
		if (pref != null) {
			String summary = pref.getSummary() == null ? null : pref.getSummary().toString();
			if (summary != null) {
				if ( summary.indexOf("FONTPATH") != -1 ) {
					pref.setSummary(summary.replace("FONTPATH", new File(Environment.getExternalStorageDirectory(), "/BeWeather/").getPath()));
				}
				// Typeface pickers supply no value line; only list, time-picker and app-selector
				// preferences set one.
				if (pref instanceof com.zalvira.util.TypefacePickerPreference) {
					pref.setSummary(summary.replace("FONTPATH", new File(Environment.getExternalStorageDirectory(), "/BeWeather/").getPath()));
				} else if (pref instanceof ListPreference) {
					ListPreference listPref = (ListPreference)pref;
					// For a list this is the visible entry text, not the stored value.
					value = listPref.getEntry() != null ? listPref.getEntry().toString() : null;
				} else if (pref instanceof com.zalvira.util.TimePickerPreference) {
					value = ((TimePickerPreference)pref).getTime();
				} else if (pref instanceof com.zalvira.util.AppSelectorPreference) {
					value = ((AppSelectorPreference)pref).getAppLabel();
				}
				// With no value, a trailing value line (a newline followed by «) is cut off, so an
				// earlier value does not linger.
				if (value == null || "".equals(value)) {
					int markerIndex = summary.indexOf("\n\u00AB");
					if (markerIndex != -1) {
						summary = summary.substring(0, markerIndex);
						pref.setSummary(summary);
					}
				} else {
					int markerIndex = summary.indexOf("\n\u00AB");
					if (markerIndex != -1) {
						// For example, summary "Text\n«A»" with value "B" becomes "Text\n«B»", and
						// "Text" with no marker becomes "Text\n«B»".
						summary = summary.substring(0, markerIndex) + "\n\u00AB" + value + "\u00BB";
						pref.setSummary(summary);
					} else {
						pref.setSummary(summary + "\n\u00AB" + value + "\u00BB");
					}
				}
			}
		}
	}
	}
}

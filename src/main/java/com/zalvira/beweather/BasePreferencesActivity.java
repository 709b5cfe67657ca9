/*
 * Keeps each preference's summary showing its current value. onResume refreshes every stored key
 * through updateSummary, then listens for changes with BasePreferencesChangeListener until
 * onPause. onStart and onStop open and close an analytics session. updateSummary keeps a trailing
 * line, a newline followed by «value», after the summary text. It replaces that line when the
 * value changes and drops it when there is no value.
 */
package com.zalvira.beweather;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;

import com.zalvira.util.AppSelectorPreference;
import com.zalvira.util.TimePickerPreference;
import com.zalvira.util.TypefacePickerPreference;

import java.io.File;

public class BasePreferencesActivity extends AbstractCustomTitlePreferenceActivity {

	private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new BasePreferencesChangeListener(this);
	
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
		// getAll lists only keys that have stored values, so preferences still at their defaults
		// keep their summary until first changed.
		for (String key : prefs.getAll().keySet()) {
			updateSummary(key);
		}
		
		
		// Registered only while resumed and paired with the unregister in onPause, so changes made
		// elsewhere while paused are picked up by the full refresh above.
		prefs.registerOnSharedPreferenceChangeListener(prefChangeListener);
	}
	
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
		prefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
	}
	
	
	public void onStart() {
		super.onStart();

		AnalyticsHelper.startAnalytics(this);
	}

	public void onStop() {
		super.onStop();
		
		com.flurry.android.FlurryAgent.onEndSession(this);
	}

	protected void updateSummary(String key) {
		Preference pref = findPreference(key);
		
		// Keys stored in the preferences but not shown on this screen give null here and are
		// ignored.
		if(pref != null) {
			
			if (pref.getSummary() != null) {
	
				String summary = pref.getSummary().toString();
				String value = null;
				
		
				if (summary != null) {
					
					// The FONTPATH placeholder is replaced with the path of the BeWeather folder
					// on external storage.
					if (summary.indexOf("FONTPATH") != -1) {
						pref.setSummary(summary.replace("FONTPATH", new File(Environment.getExternalStorageDirectory(), "/BeWeather/").getPath()));
					}
					
					// Typeface pickers supply no value; list, time and app-selector preferences
					// supply the shown entry, the time or the app label, and other types leave
					// value null.
					if (pref instanceof TypefacePickerPreference) {
						pref.setSummary(summary.replace("FONTPATH", new File(Environment.getExternalStorageDirectory(), "/BeWeather/").getPath()));
					} else if (pref instanceof ListPreference) {
						ListPreference lpref = (ListPreference) pref;
						if (lpref.getEntry() != null) {
							value = lpref.getEntry().toString();
						} else {
							value = null;
						}						
					} else if (pref instanceof TimePickerPreference) {
						TimePickerPreference tpref = (TimePickerPreference) pref;
						value = tpref.getTime();
					} else if (pref instanceof AppSelectorPreference) {
						AppSelectorPreference apref = (AppSelectorPreference) pref;
						value = apref.getAppLabel();
					}
					
					// checks for "Value" pattern and chomps it, or appends the value if not found
					if (value != null && !"".equals(value)) {
						// E.g. summary "Interval\n«15 min»" with value "30 min" is cut at "\n«"
						// and becomes "Interval\n«30 min»"; a summary without the marker gets the
						// line appended.
						int index = summary.indexOf("\n«");
						if (index != -1) {
							pref.setSummary(summary.substring(0,  index) + "\n«" + value + "»");
						} else {
							pref.setSummary(summary + "\n«" + value + "»");
						}
					} else {
						// With no value, an existing «value» line is stripped, and a summary
						// without one is left untouched.
						int index = summary.indexOf("\n«");
						if (index != -1) {
							pref.setSummary(summary.substring(0,  index));
						}
					}
				}
			}
			

		}
		
	}
	
}

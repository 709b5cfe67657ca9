/*
 * Configures one home-screen widget instance. onCreate reads the widget id from the launch intent
 * and binds preferences to a file named after that id. It then loads the layout from
 * getPreferencesResource, fills the location list, and wires the skin pickers and app selectors.
 * While the activity is resumed, changes to the background type or clock style go through
 * updateVisibility, which shows or hides the dependent preferences. Skin picker results arrive in
 * onActivityResult and are written straight into the per-widget file. Save and back both run
 * saveAndFinish, while cancel returns RESULT_CANCELED.
 */
package com.zalvira.beweather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;

import com.zalvira.beweather.data.Locations;
import com.zalvira.util.AppSelectorPreference;

import java.util.HashMap;

/**
 * Activity which runs when widget gets clicked to configure the widget
 */
public class WidgetConfigActivity extends BasePreferencesActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Read from the launch extras, defaulting to 0 when absent; it also names the preferences
	 * file, so each widget instance keeps its own settings.
	 */
	private int appWidgetId;
	private ListPreference locationPreference;
	private Preference transparencyPreference;
	private Preference solidColorPreference;

	private Preference backgroundSkinPreference;

	private Preference clockStylePreference;
	private Preference clockFontPreference;
	private Preference clockColorPreference;
	private Preference clockDropShadowPreference;
	private Preference clockSkinPreference;

	/**
	 * The children of this group and clockAppearanceGroup are added or removed at runtime by
	 * updateVisibility, so the fields below keep references even while detached.
	 */
	private PreferenceGroup backgroundGroup;
	private PreferenceGroup clockAppearanceGroup;
	// the following preferences only exist for a subset of the preferences xml
	// layouts
	private AppSelectorPreference clockAppPreference;
	private AppSelectorPreference iconAppPreference;

	/**
	 * Set only when the launch extras carry the verb "edit"; saveAndFinish logs the "Widget Added"
	 * event only while this is false.
	 */
	private boolean editing = false;

	/**
	 * Local ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_NO_LOCATIONS_DEFINED = 0;
	private static final int DIALOG_ENABLE_AUTOUPDATE = 1;

	// PreferenceActivity counterpart...
	SharedPreferences preferences;

	/**
	 * The base returns 0; each subclass shown overrides it with its own layout, which onCreate
	 * both loads and uses for defaults.
	 */
	public int getPreferencesResource() {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.widget_config);

		// determine which widget was clicked to open this config
		final Intent launchIntent = getIntent();
		final Bundle extras = launchIntent.getExtras();
		// A newly placed widget arrives without the "edit" verb, so editing stays false.
		appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		if ("edit".equals(extras.getString("verb"))) {
			editing = true;
		}

		// to differentiate the preferences between widget instance we need to
		// set its name before loading the preferences from xml
		final PreferenceManager prefManager = this.getPreferenceManager();
		// For example, widget id 42 reads and writes the file
		// "com.zalvira.beweather_preference_widget_42".
		prefManager.setSharedPreferencesName("com.zalvira.beweather_preference_widget_"
				+ appWidgetId);
		prefManager.setSharedPreferencesMode(MODE_PRIVATE);
		this.addPreferencesFromResource(getPreferencesResource());

		// what are default values until the user changes them? Passing false
		// will ensure that we don't automatically overwrite existing saved
		// preference values
		PreferenceManager.setDefaultValues(this,
				"com.zalvira.beweather_preference_widget_" + appWidgetId,
				MODE_PRIVATE, getPreferencesResource(), false);

		// This per-widget file is what every later read and write in the class uses, including the
		// skin results and the auto-update warning flag.
		this.preferences = prefManager.getSharedPreferences();

		this.locationPreference = (ListPreference) this
				.findPreference("location");

		this.solidColorPreference = this
				.findPreference("widgetbackground_solid_color");
		this.transparencyPreference = this
				.findPreference("widgetbackground_transparency");
		this.backgroundSkinPreference = this
				.findPreference("widgetbackground_bwskin");
		this.backgroundGroup = (PreferenceCategory) this
				.findPreference("group_widgetbackground");

		this.clockAppearanceGroup = (PreferenceCategory) this
				.findPreference("group_widgetclockappearance");
		this.clockStylePreference = this.findPreference("widgetclockstyle");
		this.clockFontPreference = this.findPreference("widgetclocktextfont");
		this.clockColorPreference = this.findPreference("widgetclocktextcolor");
		this.clockDropShadowPreference = this
				.findPreference("widgetclocktextdropshadow");
		this.clockSkinPreference = this.findPreference("widgetclockbwskin");

		this.clockAppPreference = (AppSelectorPreference) this
				.findPreference("clockapp");
		this.iconAppPreference = (AppSelectorPreference) this
				.findPreference("iconapp");

		// set the contents of the list of configured locations
		final Locations locations = Weather.getInstance().getLocations();
		// Entries are the display names shown to the user and values are the stored station ids,
		// kept index-aligned.
		final String[] entries = new String[locations.getLocationCount()];
		final String[] values = new String[locations.getLocationCount()];
		for (int i = 0; i < locations.getLocationCount(); i++) {
			entries[i] = locations.getLocation(i).getDisplayName();
			values[i] = locations.getLocation(i).getStationId();
		}
		this.locationPreference.setEntries(entries);
		this.locationPreference.setEntryValues(values);
		// With no saved choice the first location's station id is preselected; with zero locations
		// nothing is set and the no-locations dialog appears below instead.
		if (values.length > 0) {
			final String value = this.preferences.getString("location",
					values[0]);
			this.locationPreference.setValue(value);
		}

		// the skin preferences open a skin picker when clicked
		if (this.backgroundSkinPreference != null) {
			this.backgroundSkinPreference
					.setOnPreferenceClickListener(new WidgetBackgroundSkinClickListener(
							this));
		}

		if (this.clockSkinPreference != null) {
			this.clockSkinPreference
					.setOnPreferenceClickListener(new WidgetClockSkinClickListener(
							this));
		}

		// add the location's map and current conditions as extra choices to
		// the app selectors
		if (this.clockAppPreference != null) {
			final ApplicationInfo radarApp = new ApplicationInfo();
			radarApp.packageName = "__radar";
			radarApp.name = " Location's Default Map";
			this.clockAppPreference.addExtraApp(radarApp);

			final ApplicationInfo locationApp = new ApplicationInfo();
			locationApp.packageName = "__location";
			locationApp.name = " Location's Current Conditions";
			this.clockAppPreference.addExtraApp(locationApp);
		}

		if (this.iconAppPreference != null) {
			final ApplicationInfo radarApp = new ApplicationInfo();
			radarApp.packageName = "__radar";
			radarApp.name = " Location's Default Map";
			this.iconAppPreference.addExtraApp(radarApp);

			final ApplicationInfo locationApp = new ApplicationInfo();
			locationApp.packageName = "__location";
			locationApp.name = " Location's Current Conditions";
			this.iconAppPreference.addExtraApp(locationApp);
		}

		// Runs through the override below; for these two font keys only the base summary logic
		// applies, since file names are appended only for the skin keys.
		this.updateSummary("widgettextfont");
		this.updateSummary("widgetclocktextfont");

		// The auto-update warning is considered only when at least one location exists, so the two
		// dialogs are never both shown.
		if (locations.getLocationCount() == 0) {
			this.showDialog(DIALOG_NO_LOCATIONS_DEFINED);
		} else {
			final SharedPreferences mainPrefs = Weather.getInstance()
					.getPreferences();
			final String autoUpdate = mainPrefs.getString("autoupdate",
					"disabled");
			if (autoUpdate.equals("disabled")
					&& !this.preferences.getBoolean("autoupdatewarningshown",
							false)) {
				// no automatic updates => warn once per widget
				final SharedPreferences.Editor editor = this.preferences.edit();
				// The flag is committed before the dialog appears, so the warning is not repeated
				// for this widget however the dialog is dismissed.
				editor.putBoolean("autoupdatewarningshown", true);
				editor.commit();
				this.showDialog(DIALOG_ENABLE_AUTOUPDATE);
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// background skin picker
		case 1:
			if (resultCode == RESULT_OK) {
				final String newSkinPath = data.getStringExtra("skinpath");
				final String newSkinName = data.getStringExtra("skinname");
				final SharedPreferences.Editor editor = this.preferences.edit();
				// The path and display name are stored together; updateSummary reads the name key
				// back to append it to the skin preference's summary.
				editor.putString("widgetbackground_bwskin", newSkinPath);
				editor.putString("widgetbackground_bwskin_name", newSkinName);
				editor.commit();
			}
			break;

		// clock skin picker
		case 2:
			if (resultCode == RESULT_OK) {
				final String newSkinPath = data.getStringExtra("skinpath");
				final String newSkinName = data.getStringExtra("skinname");
				final SharedPreferences.Editor editor = this.preferences.edit();
				editor.putString("widgetclockbwskin", newSkinPath);
				editor.putString("widgetclockbwskin_name", newSkinName);
				editor.commit();

				// After the clock skin is stored, this dialog is built with the new path and name,
				// which are passed to SaveWidgetSkinListener on the positive button.
				new AlertDialog.Builder(this)
						.setTitle(StringRes.clock_skin_dialog_title)
						.setMessage(StringRes.clock_skin_dialog_message)
						.setPositiveButton(StringRes.clock_skin_dialog_positive,
								new SaveWidgetSkinListener(this, newSkinPath,
										newSkinName))
						.setNegativeButton(StringRes.clock_skin_dialog_negative,
								new NoOpDialogListener(this)).show();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back counts as save, not cancel, so the widget is reported as configured with its
		// current settings.
		this.saveAndFinish();
	}

	/** Button onClick handler */
	public void onSaveClicked(final View view) {
		this.saveAndFinish();
	}

	/** Button onClick handler */
	public void onCancelClicked(final View view) {
		// No widget id is returned here; on a first-time configuration Android then does not add
		// the widget.
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Recomputed on every resume because values may have changed while paused, for example in
		// a skin picker; the listener registered next is removed again in onPause.
		this.updateVisibility();
		this.preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Both lookups may return null when the loaded layout lacks these keys, hence the checks.
		final Preference typePreference = this
				.findPreference("widgetbackground_type");
		if (typePreference != null) {
			typePreference.setOnPreferenceChangeListener(null);
		}
		final Preference clockPreference = this
				.findPreference("widgetclockstyle");
		if (clockPreference != null) {
			clockPreference.setOnPreferenceChangeListener(null);
		}
		// This is the same per-widget file that onResume registered the listener on.
		this.getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(
			final SharedPreferences preferences, final String key) {
		// Only these two keys change which preferences are shown; all other keys are ignored here.
		if (key.equals("widgetbackground_type")
				|| key.equals("widgetclockstyle")) {
			this.updateVisibility();
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Ids other than the two constants produce null.
		Dialog dialog = null;

		switch (id) {
		case DIALOG_NO_LOCATIONS_DEFINED:
			dialog = new AlertDialog.Builder(this)
					.setTitle(StringRes.no_locations_dialog_title)
					.setMessage(StringRes.no_locations_dialog_message)
					.setPositiveButton(StringRes.no_locations_dialog_positive,
							new OpenMainActivityListener(this))
					.setOnCancelListener(new WidgetConfigCancelListener(this))
					.create();
			break;

		case DIALOG_ENABLE_AUTOUPDATE:
			dialog = new AlertDialog.Builder(this)
					.setTitle(StringRes.autoupdate_dialog_title)
					.setMessage(StringRes.autoupdate_dialog_message)
					.setPositiveButton(StringRes.autoupdate_dialog_positive,
							new AutoUpdateEnableListener(this))
					.setNegativeButton(StringRes.autoupdate_dialog_negative,
							new AutoUpdateDeclineListener(this))
					.create();
			break;
		}

		return dialog;
	}

	private void updateVisibility() {
		// Four cases: "solid" shows only the solid colour; "bwskin" shows the skin and
		// transparency; "none" hides all three; any other value shows only transparency.
		if (((ListPreference) this.findPreference("widgetbackground_type"))
				.getValue().equals("solid")) {
			this.backgroundGroup.addPreference(this.solidColorPreference);
			this.backgroundGroup.removePreference(this.backgroundSkinPreference);
			this.backgroundGroup.removePreference(this.transparencyPreference);
		} else if (((ListPreference) this
				.findPreference("widgetbackground_type")).getValue().equals(
				"bwskin")) {
			this.backgroundGroup.removePreference(this.solidColorPreference);
			this.backgroundGroup.addPreference(this.backgroundSkinPreference);
			this.backgroundGroup.addPreference(this.transparencyPreference);
		} else if (((ListPreference) this
				.findPreference("widgetbackground_type")).getValue().equals(
				"none")) {
			this.backgroundGroup.removePreference(this.solidColorPreference);
			this.backgroundGroup.removePreference(this.backgroundSkinPreference);
			this.backgroundGroup
					.removePreference(this.transparencyPreference);
		} else {
			this.backgroundGroup.removePreference(this.solidColorPreference);
			this.backgroundGroup.removePreference(this.backgroundSkinPreference);
			this.backgroundGroup.addPreference(this.transparencyPreference);
		}

		// Null when the layout has no clock style. A "bwskin" style shows only the skin picker,
		// and any other style shows font, colour and drop shadow instead.
		if (this.clockStylePreference != null) {
			if (((ListPreference) this.clockStylePreference).getValue().equals(
					"bwskin")) {
				this.clockAppearanceGroup.addPreference(this.clockSkinPreference);
				this.clockAppearanceGroup.removePreference(this.clockFontPreference);
				this.clockAppearanceGroup.removePreference(this.clockColorPreference);
				this.clockAppearanceGroup
						.removePreference(this.clockDropShadowPreference);
			} else {
				this.clockAppearanceGroup.removePreference(this.clockSkinPreference);
				this.clockAppearanceGroup.addPreference(this.clockFontPreference);
				this.clockAppearanceGroup.addPreference(this.clockColorPreference);
				this
						.clockAppearanceGroup
						.addPreference(this.clockDropShadowPreference);
			}
		}
	}

	@Override
	protected final void updateSummary(final String key) {
		super.updateSummary(key);

		final Preference pref = this.findPreference(key);
		if (pref != null) {
			// A preference without a summary is left untouched.
			String summary = pref.getSummary() == null ? null : pref.getSummary().toString();

			if (summary != null) {
				String fileName = null;
				// Only the two skin keys get a file name, taken from the "_name" value stored in
				// onActivityResult.
				if (key.equals("widgetbackground_bwskin")) {
					fileName = this.preferences.getString(
							"widgetbackground_bwskin_name", null);
				}
				if (key.equals("widgetclockbwskin")) {
					fileName = this.preferences.getString(
							"widgetclockbwskin_name", null);
				}

				// do nothing if we can't find the desired file name
				if (fileName != null && !"".equals(fileName)) {
					// cheap way to make replacement idempotent
					final int idx = summary.indexOf("\n\u00AB");
					// For example, "Skin\n«old»" with the name "new" becomes "Skin\n«new»", while
					// "Skin" with no marker becomes "Skin\n«new»".
					if (idx != -1) {
						summary = summary.substring(0, idx) + "\n\u00AB"
								+ fileName + "\u00BB";
					} else {
						summary = summary + "\n\u00AB" + fileName + "\u00BB";
					}
					pref.setSummary(summary);
				}
			}
		}
	}

	/**
	 * Shared by the save button and the back key: it broadcasts the widget update, returns
	 * RESULT_OK carrying appWidgetId, and closes the activity.
	 */
	private void saveAndFinish() {
		final Intent resultValue = new Intent();

		// trigger a redraw of all the widgets as appropriate
		this.sendBroadcast(new Intent(WidgetBase.UPDATE_ACTION));

		// register our id
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		// report as successful install (required by Android)
		this.setResult(RESULT_OK, resultValue);

		// metrics
		if (!this.editing) {
			// The event carries the concrete subclass name, such as one ending in
			// WidgetConfigActivity_4_1, so each widget layout is reported separately.
			final HashMap<String, String> eventData = new HashMap<String, String>();
			eventData.put("Widget Type", this.getClass().toString().toString());
			com.flurry.android.FlurryAgent.logEvent("Widget Added",
					eventData);
		}

		// close our config
		this.finish();
	}
}

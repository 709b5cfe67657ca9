package com.zalvira.beweather;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import java.util.List;

/**
 * Header-based settings for multi-pane layouts; the Up button closes the activity.
 */
public class MainPreferencesWithHeaders extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(WidgetLayoutIds.preferenceHeaders, target);

		// In multi-pane mode the summaries are cleared, leaving only the header titles.
		if (isMultiPane()) {
			for (Header header : target) {
				header.summary = null;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always reports the item as handled, even for items other than Home.
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		if (id == android.R.id.home)
			finish();
		return true;
	}
}

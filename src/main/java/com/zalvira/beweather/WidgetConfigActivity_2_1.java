/*
 * Configuration screen for one widget layout that inherits all behaviour and only supplies
 * widget_preferences_2_1 as its preference layout.
 */
package com.zalvira.beweather;

import android.os.Bundle;

public class WidgetConfigActivity_2_1 extends WidgetConfigActivity {
	@Override
	public final int getPreferencesResource() {
		return PreferenceXmlIds.widget_preferences_2_1;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

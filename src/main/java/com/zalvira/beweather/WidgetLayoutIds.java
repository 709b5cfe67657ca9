package com.zalvira.beweather;

/**
 * Preference screens and headers of the settings, as aapt numbers them in R.
 */
public final class WidgetLayoutIds {
    public static final int mainPreferences = R.xml.main_preferences;
    public static final int preferenceHeaders = R.xml.preference_headers;
}

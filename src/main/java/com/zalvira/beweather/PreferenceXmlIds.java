package com.zalvira.beweather;

/**
 * Preference screens and headers of the settings and the widget configurations, as aapt numbers
 * them in R.
 */
public final class PreferenceXmlIds {
    /**
     * Every entry must name an existing XML resource or this class will not compile. The values
     * are resource IDs, not file paths.
     */
    public static final int mainPreferences = R.xml.main_preferences;
    public static final int preferenceHeaders = R.xml.preference_headers;
    public static final int widget_preferences_1_1 = R.xml.widget_preferences_1_1;
    public static final int widget_preferences_2_1 = R.xml.widget_preferences_2_1;
    public static final int widget_preferences_2_2 = R.xml.widget_preferences_2_2;
    public static final int widget_preferences_4_1 = R.xml.widget_preferences_4_1;
    public static final int widget_preferences_4_2 = R.xml.widget_preferences_4_2;
    public static final int widget_preferences_4_3 = R.xml.widget_preferences_4_3;
}

package com.zalvira.beweather;

/**
 * Preference screens of the widget configurations, as aapt numbers them in R.
 */
public final class PreferenceXmlIds {
    public static final int widget_preferences_1_1 = R.xml.widget_preferences_1_1;
    public static final int widget_preferences_2_1 = R.xml.widget_preferences_2_1;
    public static final int widget_preferences_2_2 = R.xml.widget_preferences_2_2;
    public static final int widget_preferences_4_1 = R.xml.widget_preferences_4_1;
    public static final int widget_preferences_4_2 = R.xml.widget_preferences_4_2;
    public static final int widget_preferences_4_3 = R.xml.widget_preferences_4_3;
}

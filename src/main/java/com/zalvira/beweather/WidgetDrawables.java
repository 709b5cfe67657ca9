/*
 * Copies drawable resource ids from R.drawable into fields, some under names that differ from the
 * resource file names, so callers can refer to drawables through this class.
 */
package com.zalvira.beweather;

/**
 * Drawables of the widgets, lists and maps, as aapt numbers them in R.
 */
public final class WidgetDrawables {
    public static final int advisoryDisabled = R.drawable.advisory_disabled;
    public static final int advisoryEnabled = R.drawable.advisory_enabled;
    public static final int autoUpdateDisabled = R.drawable.auto_update_disabled;
    public static final int autoUpdateEnabled = R.drawable.auto_update_enabled;
    public static final int clockBackgroundBlackFlip = R.drawable.clock_background_black_flip;
    public static final int clockBackgroundTransparent = R.drawable.clock_background_transparent;
    public static final int clockBackgroundWhiteFlip = R.drawable.clock_background_white_flip;
    public static final int clockBackgroundWhitePlain = R.drawable.clock_background_white_plain;
    public static final int errorIcon = R.drawable.error_icon;
    public static final int gpsIcon = R.drawable.gps_icon;
    /**
     * locationMarker and location_marker both copy R.drawable.location_marker, so they always hold
     * the same id and either name can be used.
     */
    public static final int locationMarker = R.drawable.location_marker;
    public static final int location_marker = R.drawable.location_marker;
    /**
     * pause_button and play_button read R.drawable.pause and R.drawable.play. The field names
     * differ from the resource names, so look for uses under both.
     */
    public static final int pause_button = R.drawable.pause;
    public static final int play_button = R.drawable.play;
    public static final int selectedBackground = R.drawable.selected_background;
    /**
     * stationMarker1 to stationMarker9 copy marker_1 to marker_9 in order, so the number in each
     * field name matches the number in its resource name.
     */
    public static final int stationMarker1 = R.drawable.marker_1;
    public static final int stationMarker2 = R.drawable.marker_2;
    public static final int stationMarker3 = R.drawable.marker_3;
    public static final int stationMarker4 = R.drawable.marker_4;
    public static final int stationMarker5 = R.drawable.marker_5;
    public static final int stationMarker6 = R.drawable.marker_6;
    public static final int stationMarker7 = R.drawable.marker_7;
    public static final int stationMarker8 = R.drawable.marker_8;
    public static final int stationMarker9 = R.drawable.marker_9;
    public static final int tab_download_icons = R.drawable.tab_download_icons;
    public static final int tab_installed_icons = R.drawable.tab_installed_icons;
    public static final int unselectedBackground = R.drawable.unselected_background;
}

package com.zalvira.beweather;

/**
 * Layouts of the screens, rows and widgets, as aapt numbers them in R.
 */
public final class LayoutRes {
    public static final int advisoryIndicator = R.layout.advisory_indicator;
    public static final int custom_icons = R.layout.custom_icons;
    public static final int iconset_browser = R.layout.iconset_browser;
    public static final int iconsetmanager = R.layout.iconsetmanager;
    public static final int licensing = R.layout.licensing;
    public static final int locationListItem = R.layout.location_list_item;
    public static final int locationmanager = R.layout.locationmanager;
    public static final int locationmedia = R.layout.locationmedia;
    public static final int locationsearch = R.layout.locationsearch;
    public static final int nearbyStationRow = R.layout.station_list_item;
    public static final int nearbyStationsMap = R.layout.nearby_stations_map;
    public static final int nearbyStationsNoMap = R.layout.nearby_stations_no_map;
    public static final int nearbyStationsOsm = R.layout.nearby_stations_osm;
    public static final int radar_viewer = R.layout.map_radar_viewer;
    public static final int searchResultItem = R.layout.search_result_item;
    public static final int searchresult = R.layout.search_result_item;
    public static final int titlebar_button = R.layout.title_button;
    public static final int widget1x1 = R.layout.widget1x1;
    public static final int widget2x1 = R.layout.widget2x1;
    public static final int widget2x2 = R.layout.widget2x2;
    public static final int widget4x1Clock = R.layout.widget4x1_clock;
    public static final int widget4x1Forecast = R.layout.widget4x1_forecast;
    public static final int widget4x1FourDayForecast = R.layout.widget4x1_four_day_forecast;
    public static final int widget4x1Icon = R.layout.widget4x1_icon;
    public static final int widget4x1Text = R.layout.widget4x1_text;
    public static final int widget4x1TextClockMini = R.layout.widget4x1_text_clock_mini;
    public static final int widget_4_2_clock = R.layout.widget_4_2_clock;
    public static final int widget_4_2_forecast = R.layout.widget_4_2_forecast;
    public static final int widget_4_2_icon = R.layout.widget_4_2_icon;
    public static final int widget_4_3_clock = R.layout.widget_4_3_clock;
    public static final int widget_4_3_forecast = R.layout.widget_4_3_forecast;
    public static final int widget_4_3_icon = R.layout.widget_4_3_icon;
}

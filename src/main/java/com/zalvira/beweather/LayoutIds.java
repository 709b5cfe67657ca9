package com.zalvira.beweather;

/**
 * Layouts of the screens, rows and notifications, as aapt numbers them in R.
 */
public final class LayoutIds {
    public static final int advisory = R.layout.advisory;
    public static final int advisoryItem = R.layout.advisory_item;
    public static final int customTitle = R.layout.custom_title;
    public static final int iconsetBrowserItem = R.layout.iconset_browser_item;
    public static final int iconsetManagerItem = R.layout.iconset_manager_item;
    public static final int main = R.layout.main;
    public static final int osm_radar_viewer = R.layout.osm_radar_viewer;
    public static final int radarMediaListItem = R.layout.radar_media_list_item;
    public static final int radar_manager = R.layout.radar_manager;
    public static final int radar_viewer = R.layout.radar_viewer;
    public static final int skinListItem = R.layout.skin_list_item;
    public static final int skinSelect = R.layout.skin_select;
    public static final int stationListItem = R.layout.nearby_station_list_item;
    public static final int station_list_item = R.layout.station_list_item;
    public static final int tempNotification = R.layout.temp_notification;
    public static final int title_button = R.layout.title_button;
    public static final int widget_config = R.layout.widget_config;
}

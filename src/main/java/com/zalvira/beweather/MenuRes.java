/*
 * Gives each option menu resource a constant field that copies the id aapt assigned in R.menu, so
 * code can refer to menus through this class.
 */
package com.zalvira.beweather;

/**
 * Option menus, as aapt numbers them in R.
 */
public final class MenuRes {
    public static final int advisoryMenu = R.menu.advisory_menu;
    public static final int locationmanager = R.menu.locationmanager;
    public static final int locationsearch = R.menu.locationsearch;
    public static final int main = R.menu.main;
    public static final int radar_manager = R.menu.radar_manager;
    public static final int radar_viewer = R.menu.radar_viewer;
}

/*
 * Copies string resource ids from R.string into fields of the same names, so callers can refer to
 * strings through this class. Each value is only the id aapt assigned, and nothing here loads or
 * formats text.
 */
package com.zalvira.beweather;

/**
 * Strings, as aapt numbers them in R.
 */
public final class StringRes {
    /**
     * NO_MAPS_ADDED and THERE_ARE_CURRENTLY_NO_MAPS_ADDED are separate resources, so each has its
     * own id and changing one text leaves the other as it is.
     */
    public static final int NO_MAPS_ADDED = R.string.NO_MAPS_ADDED;
    /**
     * OK, buttonOk and okButton point at three distinct string resources, so code that compares
     * ids will not treat them as the same string.
     */
    public static final int OK = R.string.OK;
    public static final int THERE_ARE_CURRENTLY_NO_MAPS_ADDED = R.string.THERE_ARE_CURRENTLY_NO_MAPS_ADDED;
    public static final int app_name = R.string.app_name;
    public static final int application_error = R.string.application_error;
    public static final int autoUpdateEnabled = R.string.autoUpdateEnabled;
    /**
     * The autoupdate_dialog entries are four separate resources for title, message, positive and
     * negative texts, each with its own id.
     */
    public static final int autoupdate_dialog_message = R.string.autoupdate_dialog_message;
    public static final int autoupdate_dialog_negative = R.string.autoupdate_dialog_negative;
    public static final int autoupdate_dialog_positive = R.string.autoupdate_dialog_positive;
    public static final int autoupdate_dialog_title = R.string.autoupdate_dialog_title;
    public static final int buttonNo = R.string.buttonNo;
    public static final int buttonOk = R.string.buttonOk;
    public static final int buttonYes = R.string.buttonYes;
    public static final int clock_skin_dialog_message = R.string.clock_skin_dialog_message;
    public static final int clock_skin_dialog_negative = R.string.clock_skin_dialog_negative;
    public static final int clock_skin_dialog_positive = R.string.clock_skin_dialog_positive;
    public static final int clock_skin_dialog_title = R.string.clock_skin_dialog_title;
    public static final int dismissLabel = R.string.dismissLabel;
    public static final int downloadVideosMessage = R.string.downloadVideosMessage;
    public static final int downloadVideosTitle = R.string.downloadVideosTitle;
    public static final int fallbackMessage = R.string.fallbackMessage;
    public static final int fallbackTitle = R.string.fallbackTitle;
    public static final int gpsLocationMessage = R.string.gpsLocationMessage;
    public static final int gpsLocationTitle = R.string.gpsLocationTitle;
    public static final int locationmanagertitle = R.string.locationmanagertitle;
    public static final int noLocationsFound = R.string.noLocationsFound;
    public static final int noNetworkConnection = R.string.noNetworkConnection;
    public static final int no_locations_dialog_message = R.string.no_locations_dialog_message;
    public static final int no_locations_dialog_positive = R.string.no_locations_dialog_positive;
    public static final int no_locations_dialog_title = R.string.no_locations_dialog_title;
    /**
     * Each field reads R.string by name, so renaming a resource in the XML without renaming it
     * here makes this class fail to compile.
     */
    public static final int okButton = R.string.okButton;
    public static final int searchdialogbutton = R.string.searchdialogbutton;
    public static final int searchdialogmessage = R.string.searchdialogmessage;
    public static final int searchdialogtitle = R.string.searchdialogtitle;
    public static final int videoErrorMessage = R.string.videoErrorMessage;
    public static final int videoErrorTitle = R.string.videoErrorTitle;
}

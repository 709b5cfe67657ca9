/*
 * Creates the process-wide state once at startup and hands it out through a static accessor: the
 * preferences, icons, videos, locations and their database. onCreate must finish before the
 * getters are used, since until then they return null. The locations are loaded from the database
 * in onCreate and written back through saveLocations. The other methods read device state (clock
 * format, network, device id, package version) or the license preferences, and cache the chosen
 * typeface.
 */
package com.zalvira.beweather;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.google.android.c2dm.C2DMessaging;
import com.zalvira.beweather.data.Locations;
import com.zalvira.beweather.data.WeatherDb;
import com.zalvira.beweather.data.WeatherIcons;
import com.zalvira.beweather.data.WeatherVideos;

/**
 * The application: holds the stored locations, the icons, the videos and the preferences that
 * every screen, widget, receiver and service shares.
 */
public class Weather extends Application {

    /**
     * Set in onCreate and never cleared, so getInstance returns null only if it is called before
     * the application is created.
     */
    private static Weather instance;

    private SharedPreferences preferences;
    private Locations locations;
    private WeatherDb database;
    private WeatherIcons weatherIcons;
    private WeatherVideos weatherVideos;
    private final LicenseResponse licenseResponse = new LicenseResponse();
    private String typefacePath;
    private Typeface typeface;

    public static Weather getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: WeatherIcons and the locations call getInstance while they are built.
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        weatherIcons = new WeatherIcons(getResources());
        weatherVideos = new WeatherVideos(getResources());
        locations = new Locations(this);
        // The database must be opened before load, and load fills the Locations built just above,
        // so these steps cannot be reordered.
        database = new WeatherDb(this);
        database.open();
        database.load(locations);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public Locations getLocations() {
        return locations;
    }

    /**
     * Synchronized, so concurrent calls on this instance write the locations one at a time.
     */
    public synchronized void saveLocations() {
        database.save(locations);
    }

    public WeatherIcons getWeatherIcons() {
        return weatherIcons;
    }

    public WeatherVideos getWeatherVideos() {
        return weatherVideos;
    }

    public boolean use12HourFormat() {
        return !DateFormat.is24HourFormat(this);
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is returned for an unknown version instead of throwing.
            return "";
        }
    }

    /**
     * The device's id; empty where the device gives none.
     */
    public String getAndroidId() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * A stored key counts until "licenseexpires" (ms) passes; -1 never expires.
     */
    public boolean isLicensed() {
        long expires = preferences.getLong("licenseexpires", -1);
        // Example: with a key set and expires at 0 or -1 the license holds, with expires in the
        // past it fails, and an empty key fails regardless of expires.
        return getLicenseKey().length() > 0 && (expires <= 0 || expires > System.currentTimeMillis());
    }

    public String getLicenseKey() {
        return preferences.getString("licensekey", "");
    }

    public LicenseResponse getLicenseChecker() {
        return licenseResponse;
    }

    public void registerC2dm() {
        C2DMessaging.register(this, "c2dm-sender@mail.example");
    }

    /**
     * The typeface chosen in "textfont", loaded again only when the choice changes.
     */
    public Typeface getTypeface() {
        String path = preferences.getString("textfont", "");
        // typefacePath starts null, so the first call always loads, even for an empty choice.
        // Later calls reload only when the preference string changes.
        if (!path.equals(typefacePath)) {
            typefacePath = path;
            typeface = WidgetIconContentProvider.loadTypeface(this, path);
        }
        return typeface;
    }
}

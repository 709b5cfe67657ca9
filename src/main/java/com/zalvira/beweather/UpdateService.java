package com.zalvira.beweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalvira.beweather.data.Locations;
import com.zalvira.util.WakefulIntentService;

/**
 * Refreshes the location named by the "locationid" extra, or every location with auto update on,
 * saves them, and schedules its next run while the "autoupdate" preference is enabled.
 */
public class UpdateService extends WakefulIntentService {

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void handleWakefulIntent(Intent intent) {
        Weather weather = Weather.getInstance();
        Locations locations = weather.getLocations();
        String locationId = intent.getStringExtra("locationid");

        if (locationId != null) {
            // A single location is refreshed when a "locationid" extra is present, as from a
            // widget's refresh button.
            locations.refreshLocation(locationId, false);
        } else {
            locations.refreshLocations(true);
        }
        // Saved after either path, so the database keeps what the refresh produced.
        weather.saveLocations();
        // Every run reschedules, so a run started by a refresh button also pushes the next
        // automatic run a full interval ahead.
        scheduleNextUpdate(this);
    }

    /**
     * "autoupdateinterval" holds minutes; "disabled" cancels the pending run.
     */
    static void scheduleNextUpdate(Context context) {
        SharedPreferences prefs = Weather.getInstance().getPreferences();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and extra-less intent are used every time, so set() replaces the
        // earlier alarm and cancel() finds it. With no locationid, that run refreshes all
        // locations.
        PendingIntent next = PendingIntent.getService(context, 0, new Intent(context, UpdateService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        if ("disabled".equals(prefs.getString("autoupdate", "disabled"))) {
            alarms.cancel(next);
        } else {
            // The interval must parse as a number, or this throws. For example, 60 minutes is 60 *
            // 60 * 1000 = 3,600,000 ms. The value is a long, so the product cannot overflow.
            long minutes = Long.parseLong(prefs.getString("autoupdateinterval", "60"));
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60 * 1000, next);
        }
    }
}

/*
 * Broadcast receiver that, for any intent it is registered for, tells the location manager
 * screen's adapter to refresh, so the list redraws from current data.
 */
package com.zalvira.beweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LocationChangeReceiver extends BroadcastReceiver {
    final LocationManagerActivity activity;

    LocationChangeReceiver(LocationManagerActivity activity) {
        this.activity = activity;

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.adapter.notifyDataSetChanged();
    }
}

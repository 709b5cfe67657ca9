/*
 * Removes the location at the position captured when the dialog was built from the shared store,
 * then refreshes the manager list so the row disappears.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class RemoveLocationListener implements DialogInterface.OnClickListener {
    final LocationManagerActivity activity;
    final int position;

    RemoveLocationListener(LocationManagerActivity activity_, int position_) {
        activity = activity_;
        position = position_;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The position was fixed when the listener was created, so it must still match the store's
        // order when the button is pressed.
        Weather.getInstance().getLocations().removeLocation(position);
        activity.adapter.notifyDataSetChanged();
    }
}

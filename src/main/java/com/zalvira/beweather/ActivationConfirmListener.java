/*
 * Handles the Close button of the activation result dialog. On success it stores the key and
 * expiry in the app preferences and closes the licensing screen. On failure it does nothing, so
 * the screen stays open for another try.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ActivationConfirmListener implements DialogInterface.OnClickListener {
    final LicenseActivationTask task;

    ActivationConfirmListener(LicenseActivationTask task_) {
        task = task_;
    }

    @Override
    public final void onClick(DialogInterface p1, int p2)
    {
        if (task.activated) {
            SharedPreferences.Editor editor = Weather.getInstance().getPreferences().edit();
            editor.putString("licensekey", task.licenseKey);
            // The server sends the expiry in seconds and it is stored in milliseconds, so 1500
            // becomes 1500000. Zero or a negative value, including the task's default of -1, is
            // stored as -1.
            if (task.expires > 0) {
                editor.putLong("licenseexpires", task.expires * 1000);
            } else {
                editor.putLong("licenseexpires", -1);
            }
            // commit writes synchronously, so the values are saved before the activity finishes on
            // the next line.
            editor.commit();
            task.activity.finish();
        }
    }
}

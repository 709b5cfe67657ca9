/*
 * Cancels the license activation task, interrupting its worker if it is running, when the user
 * cancels the progress dialog shown during activation.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class ActivationCancelListener implements DialogInterface.OnCancelListener {
    final LicenseActivationTask task;

    ActivationCancelListener(LicenseActivationTask task_) {
        task = task_;
    }

    @Override
    public final void onCancel(DialogInterface p1)
    {
        task.cancel(true);
    }
}

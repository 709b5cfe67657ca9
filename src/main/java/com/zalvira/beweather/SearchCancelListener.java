/*
 * Cancels the location search task, interrupting its worker, when the user cancels the searching
 * progress dialog.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class SearchCancelListener implements android.content.DialogInterface.OnCancelListener {
    final LocationSearchTask task;

    SearchCancelListener(LocationSearchTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        task.cancel(true);
    }
}

/*
 * Button handler that does nothing, so the error alert's button only closes the dialog. The stored
 * task is never read.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
    final LocationSearchTask task;

    NoOpClickListener(LocationSearchTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {

    }
}

/*
 * Closes the location search screen when its dialog is cancelled, for example by the back key.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class FinishCancelListener implements android.content.DialogInterface.OnCancelListener {
    final LocationSearchActivity activity;

    FinishCancelListener(LocationSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}

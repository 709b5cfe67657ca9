package com.zalvira.beweather;

import android.content.DialogInterface;

final class FinishCancelListener implements android.content.DialogInterface.OnCancelListener {
    final LocationSearchActivity activity;

    FinishCancelListener(LocationSearchActivity locationsearchactivity) {
        activity = locationsearchactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.finish();
    }
}

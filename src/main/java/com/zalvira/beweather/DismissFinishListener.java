package com.zalvira.beweather;

import android.content.DialogInterface;

final class DismissFinishListener implements android.content.DialogInterface.OnClickListener {
    final LocationSearchActivity activity;

    DismissFinishListener(LocationSearchActivity locationsearchactivity) {
        activity = locationsearchactivity;

    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.finish();
    }
}

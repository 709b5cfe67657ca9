package com.zalvira.beweather;

import android.content.DialogInterface;

final class SearchCancelListener implements android.content.DialogInterface.OnCancelListener {
    final LocationSearchTask task;

    SearchCancelListener(LocationSearchTask locationsearchtask) {
        task = locationsearchtask;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        task.cancel(true);
    }
}

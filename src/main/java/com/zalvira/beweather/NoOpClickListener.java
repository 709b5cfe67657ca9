package com.zalvira.beweather;

import android.content.DialogInterface;

final class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
    final LocationSearchTask task;

    NoOpClickListener(LocationSearchTask locationsearchtask) {
        task = locationsearchtask;
    }

    @Override
    public final void onClick(DialogInterface p1, int p2)
    {

    }
}

package com.zalvira.beweather;

import android.view.View;
import android.widget.AdapterView;

final class MediaSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
    final LocationMediaActivity activity;

    MediaSpinnerListener(LocationMediaActivity locationmediaactivity) {
        activity = locationmediaactivity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        if (i == 1) {
            activity.viewerType = 1;
        } else {
            activity.viewerType = 0;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {

    }
}

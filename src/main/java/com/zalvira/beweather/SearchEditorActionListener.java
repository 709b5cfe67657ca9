package com.zalvira.beweather;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final LocationSearchActivity activity;

    SearchEditorActionListener(LocationSearchActivity locationsearchactivity) {
        activity = locationsearchactivity;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        if (i == 3) {
            activity.searchFromInput();
        }
        return false;
    }
}

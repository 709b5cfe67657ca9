package com.zalvira.beweather;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final LocationSearchActivity activity;

    SearchEditorActionListener(LocationSearchActivity locationsearchactivity) {
        activity = locationsearchactivity;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            activity.searchFromInput();
        }
        return false;
    }
}

/*
 * Starts a search from the input field when the keyboard's search action is pressed, and ignores
 * every other editor action.
 */
package com.zalvira.beweather;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final LocationSearchActivity activity;

    SearchEditorActionListener(LocationSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            activity.searchFromInput();
        }
        // Returning false reports the action as not handled, so the editor's default handling
        // still runs after the search starts.
        return false;
    }
}

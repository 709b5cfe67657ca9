/*
 * Sets the media screen's viewer type from the spinner. The second item, position 1, selects type
 * 1, and every other position selects type 0. When the selection is cleared, the type stays as it
 * was.
 */
package com.zalvira.beweather;

import android.view.View;
import android.widget.AdapterView;

final class MediaSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
    final LocationMediaActivity activity;

    MediaSpinnerListener(LocationMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        if (position == 1) {
            activity.viewerType = 1;
        } else {
            activity.viewerType = 0;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent)
    {

    }
}

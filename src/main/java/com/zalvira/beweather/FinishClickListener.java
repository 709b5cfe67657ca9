/*
 * Closes the list activity that has the custom title when the view this listener is attached to is
 * clicked.
 */
package com.zalvira.beweather;

import android.view.View;

final class FinishClickListener implements android.view.View.OnClickListener {
    final AbstractCustomTitleListActivity activity;

    FinishClickListener(AbstractCustomTitleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}

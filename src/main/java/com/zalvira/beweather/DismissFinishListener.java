/*
 * Closes the location search screen when the dialog button it is attached to is pressed, whatever
 * button index is reported.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class DismissFinishListener implements android.content.DialogInterface.OnClickListener {
    final LocationSearchActivity activity;

    DismissFinishListener(LocationSearchActivity activity) {
        this.activity = activity;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}

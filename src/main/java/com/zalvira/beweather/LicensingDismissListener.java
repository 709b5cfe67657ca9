/*
 * Dialog click handler for the licensing screen that does nothing, so pressing its button only
 * closes the dialog.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class LicensingDismissListener implements DialogInterface.OnClickListener {
    final LicensingActivity activity;

    LicensingDismissListener(LicensingActivity activity_) {
        activity = activity_;
    }

    @Override
    public final void onClick(DialogInterface p1, int p2)
    {
    }
}

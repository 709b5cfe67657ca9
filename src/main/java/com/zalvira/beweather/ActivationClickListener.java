/*
 * Starts a license activation when a dialog button is pressed, using the text now in the edit
 * field as the key. Each click creates a fresh task, because an AsyncTask can be executed only
 * once.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;
import android.widget.EditText;

final class ActivationClickListener implements DialogInterface.OnClickListener {
    final LicensingActivity activity;
    final EditText editText;

    ActivationClickListener(LicensingActivity activity_, EditText editText_) {
        activity = activity_;
        editText = editText_;
    }

    @Override
    public final void onClick(DialogInterface p1, int p2)
    {
        (new LicenseActivationTask(activity, (byte) 0)).execute(new String[] {
            editText.getText().toString()
        });
    }
}

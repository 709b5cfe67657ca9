/*
 * Stand-in for the licensing library's checker (the library is not served by any registry).
 * There is no licence server here: every check is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }
}

/*
 * Stand-in for the C2DM push library's broadcast receiver (the library is not served in this form
 * by any registry). The app's manifest declares it for the push service's RECEIVE and REGISTRATION
 * broadcasts; it hands each one to the app's C2DMReceiver service, in the app's own package.
 */
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".C2DMReceiver"));
    }
}

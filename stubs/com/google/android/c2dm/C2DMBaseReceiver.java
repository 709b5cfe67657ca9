/*
 * Stand-in for the C2DM push library's base service (the library is not served in this form by
 * any registry). There is no push service here; a RECEIVE intent started on the service is handed
 * to the app's message callback.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {

    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    /** Called with each received message. */
    protected abstract void a(Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && RECEIVE.equals(intent.getAction())) {
            a(intent);
        }
    }
}

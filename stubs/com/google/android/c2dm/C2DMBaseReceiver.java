/*
 * Stand-in for the C2DM push library's base service (the library is not served in this form by
 * any registry). C2DMBroadcastReceiver starts it with the push service's intents: a REGISTRATION
 * intent's registration id is stored for C2DMessaging.getRegistrationId, and a RECEIVE intent is
 * handed to the app's message callback.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {

    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    /** Called with each received message. */
    protected abstract void onMessage(Context context, Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        // Error and unregistered replies are dropped here; the library passes them to onError and
        // onUnregistered.
        if (intent != null && RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        } else if (intent != null && REGISTRATION.equals(intent.getAction())
                && intent.getStringExtra("registration_id") != null) {
            C2DMessaging.setRegistrationId(this, intent.getStringExtra("registration_id"));
        }
    }
}

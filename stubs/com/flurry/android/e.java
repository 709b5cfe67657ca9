/*
 * Stand-in for the Flurry analytics agent's short-named entry points (not served as a plain jar by
 * any registry): the end of a session and event logging. It records nothing and sends nothing off
 * the device.
 */
package com.flurry.android;

import android.content.Context;
import java.util.Map;

public final class e {

    public static void a(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void a(String event) {
        FlurryAgent.logEvent(event, null);
    }

    public static void a(String event, Map<String, String> parameters) {
        FlurryAgent.logEvent(event, parameters);
    }
}

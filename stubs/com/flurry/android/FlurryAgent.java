/*
 * Stand-in for the Flurry analytics agent (not served as a plain jar by any registry). It records
 * nothing and sends nothing off the device.
 */
package com.flurry.android;

import android.content.Context;
import java.util.Map;

public final class FlurryAgent {

    public static void a() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String event) {
    }

    public static void logEvent(String event, Map parameters) {
    }
}

/*
 * Stand-in for the C2DM push library's registration helper (the library is not served in this
 * form by any registry). No push service exists here, so registering gives no registration id and
 * the id stays the empty string.
 */
package com.google.android.c2dm;

import android.content.Context;

public class C2DMessaging {

    private static final String PREFERENCES = "com.google.android.c2dm";

    public static void register(Context context, String senderId) {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("dm_registration", "");
    }
}

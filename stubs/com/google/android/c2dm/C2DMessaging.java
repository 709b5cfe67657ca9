/*
 * Stand-in for the C2DM push library's registration helper (the library is not served in this
 * form by any registry). No push service exists here, so registering sends nothing; the id is the
 * one a REGISTRATION intent brought (see C2DMBaseReceiver), else the empty string.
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

    static void setRegistrationId(Context context, String id) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("dm_registration", id).commit();
    }
}

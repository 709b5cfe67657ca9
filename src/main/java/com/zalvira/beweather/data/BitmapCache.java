/*
 * Holds a Hashtable cache and a single Bitmap; both constructors start with an empty table.
 */
package com.zalvira.beweather.data;

import android.graphics.Bitmap;

import java.util.Hashtable;

final class BitmapCache {

    Hashtable cache;

    Bitmap bitmap;

    private BitmapCache() {
        cache = new Hashtable();
    }

    BitmapCache(byte unused) {
        this();
    }
}

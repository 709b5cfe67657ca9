/*
 * Mutable holder for one bitmap, which stays null until a caller assigns the public field.
 */
package com.zalvira.beweather;

import android.graphics.Bitmap;

final class BitmapHolder {
    public Bitmap bitmap;

    BitmapHolder() {

    }

    BitmapHolder(byte b) {
        this();
    }
}

package com.zalvira.beweather;

import android.graphics.Bitmap;

final class BitmapHolder {
    public Bitmap bitmap;

    private BitmapHolder() {

    }

    BitmapHolder(byte b) {
        this();
    }
}

/*
 * Mutable record describing one iconset; every field is public and enabled starts true.
 */
package com.zalvira.beweather;

import android.graphics.Bitmap;

final class IconsetInfo {
    public String name;
    public String author;
    public String previewUri;
    public String path;
    public Bitmap thumbnail;
    public Bitmap preview;
    public boolean enabled;

    IconsetInfo()
    {
        enabled = true;
    }
}

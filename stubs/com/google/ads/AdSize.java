/*
 * Stand-in for the old AdMob SDK's AdSize; only the banner constant exists.
 */
package com.google.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}

/*
 * Stand-in for the old AdMob SDK's AdSize (obfuscated name "g"); only the banner constant exists.
 */
package com.google.ads;

public final class g {

    /** BANNER. */
    public static final g b = new g();

    private g() {
    }
}

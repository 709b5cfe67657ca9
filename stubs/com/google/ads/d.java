/*
 * Stand-in for the old AdMob SDK's AdRequest (obfuscated name "d"); it carries nothing.
 */
package com.google.ads;

public final class d {

    public d() {
    }
}

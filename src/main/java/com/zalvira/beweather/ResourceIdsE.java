/*
 * Holds a single integer resource identifier constant that other code uses by name.
 */
package com.zalvira.beweather;

public final class ResourceIdsE {
   public static final int id = 2131099648;
}

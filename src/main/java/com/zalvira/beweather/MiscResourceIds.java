/*
 * Holds three integer constants used elsewhere by name as resource identifiers.
 */
package com.zalvira.beweather;

public final class MiscResourceIds {
   public static final int idFirst = 2130968579;
   public static final int idSecond = 2130968580;
   public static final int idThird = 2130968589;
}

package com.zalvira.beweather;

/**
 * Array resource id, as aapt numbers it in R.
 */
public final class ArrayIds {
   public static final int mediaviewers = R.array.mediaviewers;
}

package com.zalvira.beweather;

/**
 * Colour ids the views paint with, as aapt numbers them in R.
 */
public final class ColorIds {
   public static final int forecastText = R.color.forecastText;
   public static final int shadow = R.color.shadow;
   public static final int textShadow = R.color.textShadow;
   public static final int forecastDetailText = R.color.forecastDetailText;
}

package com.zalvira.beweather;

/**
 * Text appearance styles of the 4x2 and 4x3 widget texts, as aapt numbers them in R.
 */
public final class TextStyles {
    /**
     * These ids go into the styleId query of the widget text URIs; a style without a text colour
     * is drawn white.
     */
    public static final int caption = R.style.caption;
    public static final int description = R.style.description;
    public static final int highLow = R.style.highLow;
    public static final int location = R.style.location;
    public static final int status = R.style.status;
    public static final int temperature = R.style.temperature;
    public static final int temperatureLarge = R.style.temperatureLarge;
}

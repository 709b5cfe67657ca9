/*
 * Copies the style resource ids from R.style into fields of this class, so text appearance styles
 * can be passed by these names, for instance as a style id to code that renders text.
 */
package com.zalvira.beweather;

/**
 * Text appearance styles of the views and widget texts, as aapt numbers them in R.
 */
public final class StyleRes {
    /**
     * Field names match the style names exactly, and a style removed from the resources makes its
     * field fail to compile rather than fail at runtime.
     */
    public static final int clockAmPmText = R.style.clockAmPmText;
    public static final int clockDetailText = R.style.clockDetailText;
    public static final int clockDigitText = R.style.clockDigitText;
    public static final int clockLocationText = R.style.clockLocationText;
    public static final int detailStyle = R.style.detailStyle;
    public static final int indicatortext = R.style.indicatortext;
    public static final int labelStyle = R.style.labelStyle;
    public static final int labelText = R.style.labelText;
    public static final int largeTemperatureText = R.style.largeTemperatureText;
    public static final int mediumText = R.style.mediumText;
    public static final int miniClockText = R.style.miniClockText;
    public static final int primaryStyle = R.style.primaryStyle;
    public static final int secondaryStyle = R.style.secondaryStyle;
    public static final int smallText = R.style.smallText;
    public static final int standardText = R.style.standardText;
    public static final int temperatureText = R.style.temperatureText;
    public static final int tertiaryStyle = R.style.tertiaryStyle;
    public static final int textWidgetTemperature = R.style.textWidgetTemperature;
    public static final int unitStyle = R.style.unitStyle;
}

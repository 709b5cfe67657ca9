package com.zalvira.beweather;

/**
 * Fixed resource ids.
 */
public final class ResourceIdsD {
   public static final int forecastText = 2131230724;
   public static final int shadow = 2131230726;
   public static final int textShadow = 2131230727;
   public static final int forecastDetailText = 2131230723;
}

package com.zalvira.beweather;

/**
 * Fixed resource ids.
 */
public final class ResourceIdsD {
   public static final int idFirst = 2131230724;
   public static final int idSecond = 2131230726;
   public static final int idThird = 2131230727;
   public static final int idFourth = 2131230723;
}

package com.zalvira.beweather;

/**
 * Fixed resource id.
 */
public final class SingleResourceId {
   public static final int id = 2131165216;
}

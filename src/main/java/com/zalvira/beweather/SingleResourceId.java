package com.zalvira.beweather;

/**
 * Fixed resource id.
 */
public final class SingleResourceId {
   public static final int mediaviewers = 2131165216;
}

package com.zalvira.beweather;

/**
 * Marker interface with no members.
 */
public interface WidgetScreenMarker
{
}

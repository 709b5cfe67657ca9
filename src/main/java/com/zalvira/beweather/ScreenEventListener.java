/*
 * Single-method listener notified of a screen event, with no data passed.
 */
package com.zalvira.beweather;

public interface ScreenEventListener
{
	public void onScreenEvent();
}

/*
 * Binder that carries a reference to the widget screen listener service for code that binds to it.
 */
package com.zalvira.beweather;

import android.os.Binder;

public final class WidgetScreenBinder extends Binder
{
	final WidgetScreenListenerService service;
	
	public WidgetScreenBinder(WidgetScreenListenerService aService)
	{
		service = aService;
	}
}

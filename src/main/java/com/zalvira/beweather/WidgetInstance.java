/*
 * Plain holder bundling one widget's id and manager with its preferences, typeface and label.
 */
package com.zalvira.beweather;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.graphics.Typeface;

public final class WidgetInstance {

	public AppWidgetManager widgetManager;
	public int widgetId;
	public SharedPreferences preferences;
	public Typeface typeface;
	public String label;
}

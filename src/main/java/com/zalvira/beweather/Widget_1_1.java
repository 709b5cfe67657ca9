/*
 * Implements the 1x1 weather widget: it supplies its layout and configuration activity, and fills
 * the location, current temperature, high/low and a large icon from the current conditions.
 */
package com.zalvira.beweather;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.WeatherIcons;

public class Widget_1_1 extends WidgetBase {

	@Override
	public final int getLayoutId(WidgetInstance instance) {		
		return LayoutRes.widget1x1;
	}
	
	@Override
	public final Class getConfigActivity() {
		return WidgetConfigActivity_1_1.class;
	}
	
	@Override
	public final void populateViews(WidgetInstance instance, RemoteViews views, Location location) {	
		// Without current conditions the method returns before touching any view.
		if (location.getCurrentConditions() == null) {
			return;
		}
		
		Condition currentConditions = location.getCurrentConditions();
		
		String locationName = getLocationLabel(instance, location);
    	
		setTextImage(instance, views, WidgetIds.locationName, locationName, StyleRes.standardText);
        setTextBitmap(instance, views, WidgetIds.temperature, currentConditions.getText("temperature"), StyleRes.mediumText);
        // High and low are joined with a bare slash, e.g. "75/60".
        setTextBitmap(instance, views, WidgetIds.temperatureHighLow, currentConditions.getText("temperaturehigh") + "/" + currentConditions.getText("temperaturelow"), StyleRes.standardText);
        
        WeatherIcons icc = Weather.getInstance().getWeatherIcons();
        // The icon is requested at 256, the largest size used by the widgets here.
        Bitmap b = icc.getScaledBitmap(currentConditions.getText("icon"), 256);
        
        views.setImageViewBitmap(WidgetIds.icon, b);
	}
}

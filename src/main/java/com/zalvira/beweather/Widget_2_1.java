/*
 * Implements the 2x1 weather widget, filling the description, location, temperature, high/low and
 * a 128-size icon from the current conditions, and drawing nothing when there are none.
 */
package com.zalvira.beweather;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.WeatherIcons;

public class Widget_2_1 extends WidgetBase {

	@Override
	public final int getLayoutId(WidgetInstance instance) {		
		return LayoutRes.widget2x1;
	}
	
	@Override
	public final Class getConfigActivity() {
		return WidgetConfigActivity_2_1.class;
	}
	
	@Override
	public final void populateViews(WidgetInstance instance, RemoteViews views, Location location) {	
		if (location.getCurrentConditions() == null) {
			return;
		}
		
		Condition currentConditions = location.getCurrentConditions();
		
		// When the location is hidden, a single space is drawn in place of the name. This widget
		// reads "shortlocationname" from the conditions instead of calling getLocationLabel.
		String locationName = " ";
		if (!isLocationHidden(instance)) {
			locationName = currentConditions.getText("shortlocationname");
		}
		
		setTextImage(instance, views, WidgetIds.shortDescription, currentConditions.getText("shortdesc"), StyleRes.standardText);
		setTextImage(instance, views, WidgetIds.locationName, locationName, StyleRes.labelText);
        setTextBitmap(instance, views, WidgetIds.temperature, currentConditions.getText("temperature"), StyleRes.temperatureText);
        // High and low are joined with a bare slash, e.g. "75/60".
        setTextBitmap(instance, views, WidgetIds.temperatureHighLow, currentConditions.getText("temperaturehigh") + "/" + currentConditions.getText("temperaturelow"), StyleRes.standardText);
        
        WeatherIcons icc = Weather.getInstance().getWeatherIcons();
        Bitmap b = icc.getScaledBitmap(currentConditions.getText("icon"), 128);
        
        views.setImageViewBitmap(WidgetIds.icon, b);

	}
}

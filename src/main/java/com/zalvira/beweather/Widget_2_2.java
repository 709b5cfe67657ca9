/*
 * Implements the 2x2 weather widget, which has a current-conditions block and two daily forecast
 * slots. The two blocks are filled independently, so forecasts are still drawn when current
 * conditions are missing, and the reverse. formatTemperatures builds each forecast slot's high/low
 * text.
 */
package com.zalvira.beweather;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.WeatherIcons;

public class Widget_2_2 extends WidgetBase {

	@Override
	public final int getLayoutId(WidgetInstance instance) {		
		return LayoutRes.widget2x2;
	}
	
	@Override
	public final Class getConfigActivity() {
		return WidgetConfigActivity_2_2.class;
	}
	
	@Override
	public final void populateViews(WidgetInstance instance, RemoteViews views, Location location) {
		// No early return here, so the forecast block below runs even without current conditions.
		if (location.getCurrentConditions() != null) {
    		Condition currentConditions = location.getCurrentConditions();
    		
    		setTextImage(instance, views, WidgetIds.shortDescription, currentConditions.getText("shortdesc"), StyleRes.standardText);
    		
    		String locationName = getLocationLabel(instance, location);
    		
    		setTextImage(instance, views, WidgetIds.locationName, locationName, StyleRes.labelText);
            setTextBitmap(instance, views, WidgetIds.temperature, currentConditions.getText("temperature"), StyleRes.temperatureText);
            // The current high/low uses a bare slash, e.g. "75/60", while the forecast slots use
            // formatTemperatures' "75/ 60" form.
            setTextImage(instance, views, WidgetIds.temperatureHighLow, currentConditions.getText("temperaturehigh") + "/" + currentConditions.getText("temperaturelow"), StyleRes.standardText);
            
            WeatherIcons icc = Weather.getInstance().getWeatherIcons();
            Bitmap b = icc.getScaledBitmap(currentConditions.getText("icon"), 128);
            
            views.setImageViewBitmap(WidgetIds.icon, b);
    	}
    	
    	// Daily entries 0 and 1 fill slots 1 and 2, so at least two entries are required; with
    	// fewer, neither slot is touched.
    	if (location.getDailyForecastCount() >= 2) {
    		Condition condition1 = location.getDailyForecast(0);
    	
        	setTextImage(instance, views, WidgetIds.forecastTemperatures1, formatTemperatures(condition1), StyleRes.standardText);
        	setTextImage(instance, views, WidgetIds.forecastDay1, condition1.getText("shortdow"), StyleRes.labelText);
        	
		    // The icon set is fetched once and reused for both forecast icons at size 64.
		    WeatherIcons icc = Weather.getInstance().getWeatherIcons();
            Bitmap b0 = icc.getScaledBitmap(condition1.getText("icon"), 64);
            
            views.setImageViewBitmap(WidgetIds.forecastIcon1, b0);
        	
        	Condition condition2 = location.getDailyForecast(1);
        	setTextImage(instance, views, WidgetIds.forecastTemperatures2, formatTemperatures(condition2), StyleRes.standardText);
        	setTextImage(instance, views, WidgetIds.forecastDay2, condition2.getText("shortdow"), StyleRes.labelText);
        	
        	Bitmap b1 = icc.getScaledBitmap(condition2.getText("icon"), 64);
        	
            views.setImageViewBitmap(WidgetIds.forecastIcon2, b1);
    	}
	}
	
	/**
	 * Joins high and low with a slash and a space, e.g. "75/ 60".
	 */
	private static String formatTemperatures(Condition condition) {
		StringBuilder sb = new StringBuilder();
		sb.append(condition.getText("temperaturehigh"));
		sb.append("/ ");
		sb.append(condition.getText("temperaturelow"));
		return sb.toString();
	}
}

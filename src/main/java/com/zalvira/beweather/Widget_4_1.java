/*
 * Implements the 4x1 widget. Its "widgettype" preference picks one of six layouts and the matching
 * branch that fills it: icon, four-day forecast, five-day forecast, text, mini text clock or full
 * clock. getLayoutId, showsClock, showsClockApp and populateViews each read the same preference
 * again, so they agree as long as it doesn't change between calls. The full-clock type combines
 * weather details and an updating indicator with the inherited populateClock.
 */
package com.zalvira.beweather;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.WeatherIcons;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends WidgetWithClock so the "clock" type can call the inherited populateClock.
 */
public class Widget_4_1 extends WidgetWithClock {

	@Override
	public final int getLayoutId(WidgetInstance instance) {
		// "icon" is the default, and any unmatched value also ends up with the icon layout because
		// layoutId starts there.
		String type = instance.preferences.getString("widgettype", "icon");
		
		int layoutId = LayoutRes.widget4x1Icon;
		
		if (type.equals("forecast")) {
			layoutId = LayoutRes.widget4x1Forecast;
		} else if (type.equals("4dayforecast")) {
    		layoutId = LayoutRes.widget4x1FourDayForecast;
    	} else if (type.equals("text")) {
    		layoutId = LayoutRes.widget4x1Text;
    	} else if (type.equals("textclockmini")) {
    		layoutId = LayoutRes.widget4x1TextClockMini;
    	} else if (type.equals("clock")) {
    		layoutId = LayoutRes.widget4x1Clock;
    	}
		
		return layoutId;
	}
	
	@Override
	public final boolean showsClock(WidgetInstance instance) {
		String type = instance.preferences.getString("widgettype", "icon");
		// True for the two types whose layouts show a time.
		return type.equals("textclockmini") || type.equals("clock");
	}
	
	@Override
	public final boolean showsClockApp(WidgetInstance instance) {
		String type = instance.preferences.getString("widgettype", "icon");
		// Same test as showsClock.
		return type.equals("textclockmini") || type.equals("clock");
	}
	
	@Override
	public final Class getConfigActivity() {
		return WidgetConfigActivity_4_1.class;
	}
	
	@Override
	public final void populateViews(WidgetInstance instance, RemoteViews views, Location location) {
		String type = instance.preferences.getString("widgettype", "icon");
		
		if (type.equals("icon")) {
			// Icon type: current conditions only, with a large temperature and the icon set
			// through setIconUri rather than a scaled bitmap.
			if (location.getCurrentConditions() != null) {
				Condition currentConditions = location.getCurrentConditions();
				
				setTextImage(instance, views, WidgetIds.shortDescription, currentConditions.getText("shortdesc"), StyleRes.standardText);
				
				String locationName = getLocationLabel(instance, location);
				
				setTextImage(instance, views, WidgetIds.locationName, locationName, StyleRes.labelText);
		        setTextBitmap(instance, views, WidgetIds.temperature, currentConditions.getText("temperature"), StyleRes.largeTemperatureText);
		        setTextImage(instance, views, WidgetIds.temperatureHighLow, currentConditions.getText("temperaturehigh") + "/" + currentConditions.getText("temperaturelow"), StyleRes.smallText);
		        setIconUri(instance, views, WidgetIds.icon, currentConditions.getText("icon"));
			}
		} else if (type.equals("4dayforecast")) {
			// Four-day type: current conditions with a 64-size icon, plus three forecast slots
			// guarded separately below.
			if (location.getCurrentConditions() != null) {
				Condition currentConditions = location.getCurrentConditions();
				
				setTextImage(instance, views, WidgetIds.shortDescription, currentConditions.getText("shortdesc"), StyleRes.standardText);
				
				String locationName = getLocationLabel(instance, location);
				
				setTextImage(instance, views, WidgetIds.locationName, locationName, StyleRes.labelText);
		        setTextBitmap(instance, views, WidgetIds.temperature, currentConditions.getText("temperature"), StyleRes.temperatureText);
		        setTextBitmap(instance, views, WidgetIds.temperatureHighLow, currentConditions.getText("temperaturehigh") + "/" + currentConditions.getText("temperaturelow"), StyleRes.standardText);
		                        
		        WeatherIcons icc = Weather.getInstance().getWeatherIcons();
		        Bitmap b = icc.getScaledBitmap(currentConditions.getText("icon"), 64);
		        
		        views.setImageViewBitmap(WidgetIds.icon, b);
			}
			
			// Slots 1 to 3 take daily entries 0 to 2, so at least three are required; with fewer,
			// no slot is touched.
			if (location.getDailyForecastCount() >= 3) {
				Condition dailyCondition1 = location.getDailyForecast(0);
				
				setTextImage(instance, views, WidgetIds.forecastTemperatures1, formatTemperatures(dailyCondition1), StyleRes.standardText);
            	setTextImage(instance, views, WidgetIds.forecastDay1, dailyCondition1.getText("shortdow"), StyleRes.labelText);
                
    		    // One icon set reused for all three forecast icons.
    		    WeatherIcons icc = Weather.getInstance().getWeatherIcons();
                Bitmap b0 = icc.getScaledBitmap(dailyCondition1.getText("icon"), 64);
                
                views.setImageViewBitmap(WidgetIds.forecastIcon1, b0);
                
                Condition dailyCondition2 = location.getDailyForecast(1);
            	setTextImage(instance, views, WidgetIds.forecastTemperatures2, formatTemperatures(dailyCondition2), StyleRes.standardText);
            	setTextImage(instance, views, WidgetIds.forecastDay2, dailyCondition2.getText("shortdow"), StyleRes.labelText);
            	
            	Bitmap b1 = icc.getScaledBitmap(dailyCondition2.getText("icon"), 64);
            	
                views.setImageViewBitmap(WidgetIds.forecastIcon2, b1);
                
                Condition dailyCondition3 = location.getDailyForecast(2);
            	setTextImage(instance, views, WidgetIds.forecastTemperatures3, formatTemperatures(dailyCondition3), StyleRes.standardText);
            	setTextImage(instance, views, WidgetIds.forecastDay3, dailyCondition3.getText("shortdow"), StyleRes.labelText);
            	
            	Bitmap b2 = icc.getScaledBitmap(dailyCondition3.getText("icon"), 64);
            	
                views.setImageViewBitmap(WidgetIds.forecastIcon3, b2);
			}
		} else if (type.equals("forecast")) {
			// Five-day type shows forecasts only, with no current conditions. It needs at least
			// five daily entries for slots 1 to 5; with four or fewer, nothing is drawn.
			if (location.getDailyForecastCount() >= 5) {
				Condition dailyCondition1 = location.getDailyForecast(0);
				
				setTextImage(instance, views, WidgetIds.forecastTemperatures1, formatTemperatures(dailyCondition1), StyleRes.standardText);
            	setTextImage(instance, views, WidgetIds.forecastDay1, dailyCondition1.getText("shortdow"), StyleRes.labelText);
                
    		    WeatherIcons icc = Weather.getInstance().getWeatherIcons();
                Bitmap b0 = icc.getScaledBitmap(dailyCondition1.getText("icon"), 64);
                
                views.setImageViewBitmap(WidgetIds.forecastIcon1, b0);
                
                Condition dailyCondition2 = location.getDailyForecast(1);
            	setTextImage(instance, views, WidgetIds.forecastTemperatures2, formatTemperatures(dailyCondition2), StyleRes.standardText);
            	setTextImage(instance, views, WidgetIds.forecastDay2, dailyCondition2.getText("shortdow"), StyleRes.labelText);
            	
            	Bitmap b1 = icc.getScaledBitmap(dailyCondition2.getText("icon"), 64);
            	
                views.setImageViewBitmap(WidgetIds.forecastIcon2, b1);
                
                Condition dailyCondition3 = location.getDailyForecast(2);
            	setTextImage(instance, views, WidgetIds.forecastTemperatures3, formatTemperatures(dailyCondition3), StyleRes.standardText);
            	setTextImage(instance, views, WidgetIds.forecastDay3, dailyCondition3.getText("shortdow"), StyleRes.labelText);
            	
            	Bitmap b2 = icc.getScaledBitmap(dailyCondition3.getText("icon"), 64);
            	
                views.setImageViewBitmap(WidgetIds.forecastIcon3, b2);
                
                Condition dailyCondition4 = location.getDailyForecast(3);
            	setTextImage(instance, views, WidgetIds.forecastTemperatures4, formatTemperatures(dailyCondition4), StyleRes.standardText);
            	setTextImage(instance, views, WidgetIds.forecastDay4, dailyCondition4.getText("shortdow"), StyleRes.labelText);
    		            	
            	Bitmap b3 = icc.getScaledBitmap(dailyCondition4.getText("icon"), 64);
            	
                views.setImageViewBitmap(WidgetIds.forecastIcon4, b3);
                
                Condition dailyCondition5 = location.getDailyForecast(4);
            	setTextImage(instance, views, WidgetIds.forecastTemperatures5, formatTemperatures(dailyCondition5), StyleRes.standardText);
            	setTextImage(instance, views, WidgetIds.forecastDay5, dailyCondition5.getText("shortdow"), StyleRes.labelText);
    		            	
            	Bitmap b4 = icc.getScaledBitmap(dailyCondition5.getText("icon"), 64);
            	
                views.setImageViewBitmap(WidgetIds.forecastIcon5, b4);
			}
		} else if (type.equals("textclockmini")) {
			// The uppercased location label is drawn even without current conditions; temperature,
			// description and time are drawn only when conditions exist.
			String locationName = getLocationLabel(instance, location);
			setTextBitmap(instance, views, WidgetIds.locationName, locationName.toUpperCase(), StyleRes.standardText);
			
			if (location.getCurrentConditions() != null) {
				Condition currentConditions = location.getCurrentConditions();
				
				setTextBitmap(instance, views, WidgetIds.temperature, currentConditions.getText("temperature"), StyleRes.smallText);
		        setTextBitmap(instance, views, WidgetIds.shortDescription, currentConditions.getText("shortdesc").toUpperCase(), StyleRes.smallText);
			
		        // The time is drawn only inside this conditions check, so a location without
		        // current conditions also gets no time here.
		        Date now = new Date();
		    	if (Weather.getInstance().use12HourFormat()) {
	    			// 12-hour mode draws the time and the marker separately, e.g. "9:05" and "PM".
	    			SimpleDateFormat sdf1 = new SimpleDateFormat("h:mm");
	    			SimpleDateFormat sdf2 = new SimpleDateFormat("aa");
	    			setTextBitmap(instance, views, WidgetIds.textClock, sdf1.format(now), StyleRes.miniClockText);
	    			setTextBitmap(instance, views, WidgetIds.clockAmPm, sdf2.format(now), StyleRes.standardText);
	    		} else {
	    			SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	    			// 24-hour mode draws e.g. "21:05", and a single space replaces any marker left
	    			// in the AM/PM view.
	    			setTextBitmap(instance, views, WidgetIds.textClock, sdfTime.format(now), StyleRes.miniClockText);
	    			setTextBitmap(instance, views, WidgetIds.clockAmPm, " ", StyleRes.standardText);
	    		}
			}
		} else if (type.equals("clock")) {
			// The whole clock type, including populateClock, is skipped when there are no current
			// conditions.
			if (location.getCurrentConditions() != null) {
				Condition currentConditions = location.getCurrentConditions();
				
				// While updating, the updating indicator replaces the idle one; the status text
				// from getStatusText(false) is drawn in both states.
				if (location.isUpdating()) {
					setTextImage(instance, views, WidgetIds.statusText, location.getStatusText(false), StyleRes.clockDetailText);
	    			views.setViewVisibility(WidgetIds.statusIdle, View.GONE);
					views.setViewVisibility(WidgetIds.statusUpdating, View.VISIBLE);
	    		} else {
	    			views.setViewVisibility(WidgetIds.statusIdle, View.VISIBLE);
					views.setViewVisibility(WidgetIds.statusUpdating, View.GONE);
					setTextImage(instance, views, WidgetIds.statusText, location.getStatusText(false), StyleRes.clockDetailText);
	    		}
				
				setTextImage(instance, views, WidgetIds.shortDescription, currentConditions.getText("shortdesc"), StyleRes.smallText);
				
				
				String locationName = getLocationLabel(instance, location);
				
				setTextImage(instance, views, WidgetIds.locationName, locationName, StyleRes.clockLocationText);
		        setTextBitmap(instance, views, WidgetIds.temperature, currentConditions.getText("temperature"), StyleRes.temperatureText);
		        // Labelled high and low, e.g. "H: 75 L: 60".
		        setTextImage(instance, views, WidgetIds.temperatureHighLow, "H: " + currentConditions.getText("temperaturehigh") + " L: " + currentConditions.getText("temperaturelow"), StyleRes.clockDetailText);

		    	// Fills the clock and date views according to the instance's clock style
		    	// preferences.
		    	populateClock(instance, views);
		    	
		        setIconUri(instance, views, WidgetIds.icon, currentConditions.getText("icon"));
			}
		} else {
			// Reached for "text" and any other unmatched value. The location is always drawn,
			// while the temperature and the lowercased description need current conditions.
			String locationName = getLocationLabel(instance, location);
			
	    	setTextBitmap(instance, views, WidgetIds.locationName, locationName, StyleRes.smallText);
	    
	    	if (location.getCurrentConditions() != null) {
	    		Condition currentConditions = location.getCurrentConditions();
	    		
	    		setTextBitmap(instance, views, WidgetIds.temperature, currentConditions.getText("temperature"), StyleRes.textWidgetTemperature);
	    		setTextBitmap(instance, views, WidgetIds.shortDescription, currentConditions.getText("shortdesc").toLowerCase(), StyleRes.mediumText);
	    	}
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

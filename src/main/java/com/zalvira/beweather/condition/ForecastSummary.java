package com.zalvira.beweather.condition;

import android.graphics.Bitmap;

import com.zalvira.beweather.data.Condition;

//used to display minimal forecast information
final class ForecastSummary {
	final ForecastSummaryView owner;

	private String		lines[];
	private int width;
	
	private Condition condition;
	
	private long lastUpdate;
	
	private Bitmap icon;
	
	public ForecastSummary(ForecastSummaryView owner, Condition condition, int iconSize) {
		this.owner = owner;
		this.condition = condition;
		
		if (owner.useLargeIcon) {
			icon = owner.icons.getFallbackBitmap(condition.getText("icon"));			
		} else {
			icon = owner.icons.getScaledBitmap(condition.getText("icon"), iconSize);
		}
		
		String unit = condition.getText("temperatureunit");

		if ((condition.getObject("temperaturehigh") != null) && (condition.getObject("temperaturelow") != null)) {
			//we have a high/low day forecast
			lines = new String[2];
			// The unit follows only the low. For example, high 75, low 60 and unit "F" give "75/
			// 60F".
			lines[1] = condition.getText("temperaturehigh") + "/ " + condition.getText("temperaturelow") + unit;
		} else {
			//we have a single point temperature forecast
			lines = new String[2];
			lines[1] = condition.getText("temperature") + unit;
		}

		// Placeholder so that index 0 is set before refreshTime replaces it.
		lines[0] = "";
		refreshTime();
	}
	
	public final String getLine(int index) {
		return lines[index];
	}

	public final int getLineCount() {
		return lines.length;
	}
	public final void setWidth(int width) {
		this.width = width;
	}
	public final Bitmap getIcon() {
		return icon;
	}
	public final void refreshTime() {
		if (System.currentTimeMillis() > lastUpdate + 60000) {
			// Prefers the formatted time and falls back to the short day-of-week name.
			if (condition.getObject("formattedtime") != null) {
				lines[0] = condition.getText("formattedtime");
			} else {
				lines[0] = condition.getText("shortdow");
			}
		}
	}
}

package com.zalvira.beweather.condition;

import android.graphics.Bitmap;

import com.zalvira.beweather.data.Condition;

import java.util.Vector;

//used to display detailed forecast information
final class ForecastDetails {
	final ForecastDetailView owner;

	/**
	 * Package-visible because ForecastDetailView.onMeasure iterates it directly. It holds at least
	 * two entries: index 0 plus one or two forecast lines.
	 */
	String			lines[];
	private int width;
	
	private Condition condition;
	
	private long lastUpdate;
	
	private Bitmap icon;
	
	public ForecastDetails(ForecastDetailView owner, Condition condition, int iconSize) {
		this.owner = owner;
		this.condition = condition;
		
		if (owner.useLargeIcon) {
			icon = owner.icons.getScaledBitmap(condition.getText("icon"), iconSize);			
		}
		
		Vector v = new Vector();

		// Placeholder for index 0, which refreshTime overwrites at the end of the constructor.
		v.addElement("");
		
		// The day form needs both high and low; with only one of them, the single-temperature form
		// is used.
		if ((condition.getObject("temperaturehigh") != null) && (condition.getObject("temperaturelow") != null)) {
			//we have a high/low day forecast
			v.addElement(condition.getText("shortdesc"));
			v.addElement("High: " + condition.getText("temperaturehigh") + " Low: " + condition.getText("temperaturelow"));
		} else {
			//we have a single point temperature forecast
			v.addElement(condition.getText("temperature") + ", " + condition.getText("shortdesc"));
		}
		if (condition.hasValue("pop")) {
			int pop = condition.getInt("pop");
			// The rain chance shows only at 20 or above. For example, 10 is omitted and 30 gives
			// "Chance of Rain: 30%".
			if (pop>=20) {
				v.addElement("Chance of Rain: " + Integer.toString(pop) + "%");
			}
		}
		if (condition.hasValue("wind")) {
			v.addElement("Wind: " + condition.getText("wind"));
		}
		if (condition.hasValue("humidity")) {
			v.addElement("Humidity: " + condition.getText("humidity"));
		}

		lines = new String[v.size()];
		v.copyInto(lines);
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
			// Uses the day of week plus the time when a formatted time exists, and otherwise the
			// formatted date.
			if (condition.getObject("formattedtime") != null) {
				lines[0] = condition.getText("formatteddow") + ", " + condition.getText("formattedtime");
			} else {
				lines[0] = condition.getText("formatteddate");
			}
		}
	}
}

/*
 * ObservationView is the full-size current-conditions view and fills whatever size the parent
 * offers. It draws a large centred icon and a right-aligned block at the top with temperature and
 * unit, description and location name. It can also draw a table of labelled details: observed
 * time, feels like, wind, humidity, dew point and pressure. The constructor applies user
 * preferences for drop shadows, text colour and text scale to the paints, then remeasures the line
 * heights. updateContent rebuilds the strings and icon and measures the column widths, and onDraw
 * refreshes the relative observed time at most once a minute. A "nodata" condition keeps only the
 * location name, so onDraw stops after the icon.
 */
package com.zalvira.beweather.condition;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.zalvira.beweather.Weather;
import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.WeatherIcons;
import com.zalvira.beweather.ColorIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class ObservationView extends ConditionView {
	//object to display
	private Condition			condition;
	private WeatherIcons 		icons;
	
	private String				title;
	private String				description;//current conditions description
	private String				temperature;//temperature
	private String				temperatureUnit;//temperature unit
	
	//all of the additional details
	private String[]			detailLabels;
	private String[]			detailValues;
	
	private int labelWidth;
	private int valueWidth;
	
	private final int spacing = 8;
	
	private Bitmap				icon;		//the icon to display
	/**
	 * Zero makes the next updateTimeText recompute whatever the clock says.
	 */
	private long				lastUpdateTime = 0;
	
	private int					iconSize = 0;
	
	private int leftOffset = 0;
	private int rightOffset = 0;

	private Paint				iconPaint;
	private Rect				textBounds = new Rect();
	
	private String				amPmText;
	private String				timeText;

	private String 				locationName;
	
	private boolean				showIcon = true;
	private boolean				showDetails = true;
	
	public ObservationView(String title, Condition condition, WeatherIcons icons, Context ctx) {
		super(ctx, null);
		
		this.title = title;
		this.condition = condition;
		this.icons = icons;
		
		iconPaint = new Paint();
		
		// Must follow the condition and icons assignments, because updateContent reads both.
		updateContent();

        float pixelDensity = getResources().getDisplayMetrics().density;
        // The horizontal padding is 7.5 density units times 2 and the vertical is 3 times 2. At
        // density 2 that gives 30 pixels on each side and 12 pixels top and bottom.
        setPadding((int)(7.5f * pixelDensity * 2.0f),
        		   (int)(3.0f * pixelDensity * 2.0f),
        		   (int)(7.5f * pixelDensity * 2.0f),
        		   (int)(3.0f * pixelDensity * 2.0f));
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        
        // Defaults to on. Each paint gets a shadow of radius 1 offset by (1,1) in the resource
        // shadow colour.
        boolean dropShadows = prefs.getBoolean("textdropshadow", true);
        if (dropShadows){
        	int shadowColor = getContext().getResources().getColor(ColorIds.textShadow);
        	
        	primaryPaint.setShadowLayer(1, 1, 1, shadowColor);
        	secondaryPaint.setShadowLayer(1, 1, 1, shadowColor);
        	tertiaryPaint.setShadowLayer(1, 1, 1, shadowColor);
        	detailPaint.setShadowLayer(1, 1, 1, shadowColor); 
        	unitPaint.setShadowLayer(1, 1, 1, shadowColor); 
        }        
        
		Weather app = Weather.getInstance();
		Typeface fontTypeface = app.getTypeface();
		
		int fontColor = prefs.getInt("textcolor", Color.WHITE);
		// The preference holds a percentage as a string. A non-numeric value makes Integer.valueOf
		// throw.
		int sizeFactor = Integer.valueOf(prefs.getString("textsize", "100"));
		
		// This is float arithmetic, so a 20-pixel size at "120" becomes 20 * 120 / 100 = 24.
		primaryPaint.setTextSize(primaryPaint.getTextSize() * sizeFactor / 100);
		
		primaryPaint.setColor(fontColor);
		primaryPaint.setTypeface(fontTypeface);
		
		secondaryPaint.setTextSize(secondaryPaint.getTextSize() * sizeFactor / 100);
		secondaryPaint.setColor(fontColor);
		secondaryPaint.setTypeface(fontTypeface);
		
		tertiaryPaint.setTextSize(tertiaryPaint.getTextSize() * sizeFactor / 100);
		tertiaryPaint.setColor(fontColor);
		tertiaryPaint.setTypeface(fontTypeface);
		
		detailPaint.setTextSize(detailPaint.getTextSize() * sizeFactor / 100);
		detailPaint.setColor(fontColor);
		// Must follow setColor, since setColor also sets alpha. 238 of 255 leaves the detail text
		// slightly translucent.
		detailPaint.setAlpha(238);
		detailPaint.setTypeface(fontTypeface);
		
		unitPaint.setTextSize(unitPaint.getTextSize() * sizeFactor / 100);
		unitPaint.setColor(fontColor);
		unitPaint.setTypeface(fontTypeface);

		// The text sizes changed above, so the heights cached by the base constructor are stale
		// until this runs.
		measureLineHeights();
        
	}
	public final void setShowIcon(boolean show) {
		showIcon = show;
		// Rebuilds the content, which includes reloading the icon.
		updateContent();
	}
	public final void setShowDetails(boolean show) {
		showDetails = show;
		postInvalidate();
	}
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		int height;
		
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		// Takes the spec sizes as given whatever the mode, so the view fills what the parent
		// offers.
		width = measuredWidth;
		height = measuredHeight;
		
		setMeasuredDimension(width, height);
	}
	@Override
	protected final void onDraw(Canvas canvas) {
		icon.getWidth();
		
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		int paddingTop = getPaddingTop();
		
		// Runs before drawing, so the "Observed" row is at most about a minute old.
		updateTimeText();
		String[] values = detailValues;
		
		final int w = getWidth();
		final int h = getHeight();
		
		//
		// Draw the icon in the middle of the observation view
		//
		if (showIcon)
			canvas.drawBitmap(icon, (w - icon.getWidth())/2, (h - icon.getHeight())/2, iconPaint);
	
		// The "nodata" case leaves all three null, so only the icon is drawn.
		if ((description == null) || (temperature == null) || (temperatureUnit == null)) {
			return;
		}
		//
		// Draw the description, temperature and location name
		//
		
		tertiaryPaint.setTextAlign(Paint.Align.RIGHT);
		primaryPaint.setTextAlign(Paint.Align.RIGHT);
		secondaryPaint.setTextAlign(Paint.Align.RIGHT);
		unitPaint.setTextAlign(Paint.Align.RIGHT);
		primaryPaint.getTextBounds(description, 0, description.length(), textBounds);
		int descWidth = textBounds.width();
		// The unit width comes from secondaryPaint bounds, so the right-aligned temperature ends
		// where the unit begins.
		secondaryPaint.getTextBounds(temperatureUnit, 0, temperatureUnit.length(), textBounds);
		int unitWidth = textBounds.width();
		// The first row's baseline is paddingTop + unitLineHeight - descent. The unit sits at the
		// right edge, with the temperature just left of it.
		canvas.drawText(temperatureUnit, w - paddingRight
										, paddingTop
										+ unitLineHeight - unitPaint.descent(), secondaryPaint);

		canvas.drawText(temperature, w - paddingRight
											- unitWidth
											, paddingTop
											+ unitLineHeight - unitPaint.descent(), unitPaint);
		// The description sits one primary line below the first row.
		canvas.drawText(description, w - paddingRight
											, paddingTop
											+ unitLineHeight 
											+ primaryLineHeight
											- primaryPaint.descent(), primaryPaint);

		detailPaint.setTextAlign(Paint.Align.RIGHT);
		// The location name forms a third right-aligned row, one detail line below the
		// description.
		canvas.drawText(locationName, w - paddingRight, paddingTop
												+ unitLineHeight 
												+ primaryLineHeight 
												+ detailLineHeight 
										- detailPaint.descent(), detailPaint);
		
		//if user wants to show text fields
		if (showDetails) {
			int detailX = 0;
			int y = 0;
	
			
			if (showIcon) {
				//if we are showing the icons then anchor the details to the bottom of the view
				y = h - paddingBottom - detailValues.length*(int)detailLineHeight;
				
				detailX = paddingLeft;
			} else {
				//if we are not showing icons place the details right aligned below the description
				detailX = w - paddingRight - valueWidth - labelWidth - 30;
				// Without the icon, the table sits 20 pixels below the description. It is
				// right-aligned to a width of label plus value columns plus 30.
				y = paddingTop + (int)unitLineHeight + 20 + (int)primaryLineHeight;			
			}
	
			//draw the labels and values, skipping the first row
			
	        for (int i = 1; i < values.length; i++) {
	        	//only draw if it fits! (whole line heights, as the anchor above counts them)
	        	if (y + (i+1)*(int)detailLineHeight <= h - paddingBottom) {
		        	if (detailLabels[i] != null) {
		        		//row has a label
		        		detailPaint.setTextAlign(Paint.Align.LEFT);
		        		canvas.drawText(detailLabels[i], detailX, y + (i+1)*detailLineHeight - detailPaint.descent(), detailPaint);
						
		        		detailPaint.setTextAlign(Paint.Align.RIGHT);
						// The value is right-aligned so that a 30-pixel gap separates the label
						// column from the value column.
						canvas.drawText(detailValues[i], detailX+labelWidth+valueWidth+30, y + (i+1)*detailLineHeight - detailPaint.descent(), detailPaint);
		        	} else {
		        		//row has no label, align it with the right edge
		        		detailPaint.setTextAlign(Paint.Align.RIGHT);
				        canvas.drawText(detailValues[i], w - paddingRight, y + (i+1)*detailLineHeight - detailPaint.descent(), detailPaint);
		        	}
	        	}
	        }
		}		
	}
	@Override
	protected final void updateContent() {
		// The empty detail arrays make measureLabels and updateTimeText do nothing for a "nodata"
		// condition.
		if (condition.hasValue("nodata")) {
			locationName 		= condition.getText("locationname");
			timeText			= null;
			description			= null;
			temperature 		= null;
			temperatureUnit 	= null;
			detailValues		= new String[0];
			detailLabels		= new String[0];
		} else {
			locationName 		= condition.getText("shortstationname");
			timeText			= null;
			description			= (String)condition.getObject("shortdesc"); 
			temperature 		= (String)condition.getObject("temperature");
			temperatureUnit 	= (String)condition.getObject("temperatureunit");
			
			// Index 0 holds the location name and is skipped by the drawing loop. Index 1 is a
			// placeholder that updateTimeText fills.
			detailValues = new String[7];
			detailLabels = new String[7];
			
			detailValues[0] = locationName;
			detailValues[1] = "";
			// The feels-like value carries the same unit as the main temperature.
			detailValues[2] = condition.getText("realfeel") + temperatureUnit;
			detailValues[3] = condition.getText("wind");
			detailValues[4] = condition.getText("humidity");
			detailValues[5] = condition.getText("dewpoint");
			detailValues[6] = condition.getText("pressure");

			detailLabels[1] = "Observed";
			detailLabels[2] = "Feels Like";
			detailLabels[3] = "Wind";
			detailLabels[4] = "Humidity";
			detailLabels[5] = "Dew Point";
			detailLabels[6] = "Pressure";
		}
		
		//get the icon size from user preferences
		iconSize			= Integer.valueOf(Weather.getInstance().getPreferences().getString("iconsize_conditions", "100"));
		iconSize			= 256;
	
		// The icon is looked up from the condition's icon key and scaled to iconSize.
		icon 				= icons.getScaledBitmap(condition.getText("icon"), iconSize);
		
		//force update of all times
		lastUpdateTime = 0;
		// Runs before measureLabels, so the "Observed" value's width is included.
		updateTimeText();
		
		// Needs detailValues and detailLabels filled first, since it walks both.
		measureLabels();
		
	}

	@Override
	protected final void updateBackground() {
	}
	/**
	 * Takes the widest label and the widest value over labelled rows from index 1 on. For example,
	 * labels of width 40 and 70 give labelWidth 70.
	 */
	private void measureLabels() {
		valueWidth = 0;
		labelWidth = 0;
		//compute the maximum label and value widths
        for (int i = 1; i < detailValues.length; i++) {
        	if (detailLabels[i] != null) {
        		int w = (int)detailPaint.measureText(detailLabels[i]);
        		labelWidth = Math.max(labelWidth, w);
        		
        		w = (int)detailPaint.measureText(detailValues[i]);
        		valueWidth = Math.max(valueWidth, w);
        	}
        }
	}
	private void updateTimeText() {
		// Returns when there are no detail rows or when the last update was within 60 seconds.
		// Zero always passes this check.
		if ((detailValues.length <= 0)
		|| ((lastUpdateTime != 0) && (System.currentTimeMillis() <= lastUpdateTime + 60000))) {
			return;
		}
		
		// The epoch must be an Integer count of seconds; any other type falls through to
		// formattedtime.
		if ((condition.getObject("epoch") != null) && ((condition.getObject("epoch") instanceof Integer))) {
			long time = ((Integer)condition.getObject("epoch")).intValue();
			
			time = System.currentTimeMillis()/1000 - time;
	
			// Whole minutes elapsed. For example, 45 gives "45 min ago", 90 gives "1 hour ago" and
			// 150 gives "2 hours ago". An epoch in the future gives "Now".
			time = time / 60;

			if (time <= 0) {
				detailValues[1] = "Now";
			} else if (time < 60) {
				detailValues[1] = Long.toString(time) + " min ago";
			} else if (time < 120){
				detailValues[1] = "1 hour ago";
			} else {
				detailValues[1] = Long.toString(time/60) + " hours ago";
			}
		} else if (condition.hasValue("formattedtime")) {
			detailValues[1] = condition.getText("formattedtime");
		}

		// Stamped even when no time source was found, so the next check waits a minute.
		lastUpdateTime = System.currentTimeMillis();
		
		// "h:mm" gives a 12-hour clock time and "aa" the AM/PM marker, both in the condition's
		// zone. TimeZone.getTimeZone returns GMT for an unknown ID.
		if (condition.hasValue("timezone")) {
			TimeZone tz = TimeZone.getTimeZone((String)condition.getObject("timezone"));
			Date now = new Date();
			
			SimpleDateFormat timeFormat;
			timeFormat = new SimpleDateFormat("h:mm");
			timeFormat.setTimeZone(tz);
			timeText = timeFormat.format(now);
	
			timeFormat = new SimpleDateFormat("aa");
			timeFormat.setTimeZone(tz);
			amPmText = timeFormat.format(now);
		}
	}
}

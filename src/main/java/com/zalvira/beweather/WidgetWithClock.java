/*
 * Draws the clock and date part of a widget into a RemoteViews, picking an image-skin clock or a
 * text clock from the instance's "widgetclockstyle" preference. populateClock reads the 12/24-hour
 * setting from the Weather singleton and formats the current time with SimpleDateFormat. It then
 * either points skin image views at PNG files inside a skin directory, or renders the digits
 * through the inherited text-image helpers. Both branches end by drawing the date. Widget_4_1
 * calls it for its "clock" type while populating its own views.
 */
package com.zalvira.beweather;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Abstract base with no instance members; its only member is the static populateClock, and
 * subclasses still implement the WidgetBase methods themselves.
 */
public abstract class WidgetWithClock extends WidgetBase {

    /**
     * Each branch shows its own container and hides the other one, so a change of style preference
     * replaces the previous clock kind on the next call.
     */
    public static void populateClock(WidgetInstance instance, RemoteViews views) {
    	// Read once so that the skin branch and the text branch use the same hour format.
    	boolean use12HourClock = Weather.getInstance().use12HourFormat();
    	
    	// Only "bwskin" selects the image skin; the default "clear" and any unrecognised style
    	// take the text branch.
    	String clockStyle = instance.preferences.getString("widgetclockstyle", "clear");
    	if (clockStyle.equals("bwskin")) {
    		views.setViewVisibility(WidgetIds.textClock, View.INVISIBLE);
    		views.setViewVisibility(WidgetIds.skinClock, View.VISIBLE);
    		
    		// Directory in which every skin image below is looked up by file name.
    		String bwSkinPath = instance.preferences.getString("widgetclockbwskin", "");
    		
    		// All fifteen tiles, rows 0 to 4 and columns 0 to 2, receive the same
    		// background_numbers.png path, so any difference between tiles comes only from the row
    		// and column passed to setSkinTile.
    		String notchPath = new File(bwSkinPath, "background_numbers.png").getPath();
    		setSkinTile(instance, views, WidgetIds.skinTile00, notchPath, 0, 0);
    		setSkinTile(instance, views, WidgetIds.skinTile01, notchPath, 0, 1);
    		setSkinTile(instance, views, WidgetIds.skinTile02, notchPath, 0, 2);
    		setSkinTile(instance, views, WidgetIds.skinTile10, notchPath, 1, 0);
    		setSkinTile(instance, views, WidgetIds.skinTile11, notchPath, 1, 1);
    		setSkinTile(instance, views, WidgetIds.skinTile12, notchPath, 1, 2);
    		setSkinTile(instance, views, WidgetIds.skinTile20, notchPath, 2, 0);
    		setSkinTile(instance, views, WidgetIds.skinTile21, notchPath, 2, 1);
    		setSkinTile(instance, views, WidgetIds.skinTile22, notchPath, 2, 2);
    		setSkinTile(instance, views, WidgetIds.skinTile30, notchPath, 3, 0);
    		setSkinTile(instance, views, WidgetIds.skinTile31, notchPath, 3, 1);
    		setSkinTile(instance, views, WidgetIds.skinTile32, notchPath, 3, 2);
    		setSkinTile(instance, views, WidgetIds.skinTile40, notchPath, 4, 0);
    		setSkinTile(instance, views, WidgetIds.skinTile41, notchPath, 4, 1);
    		setSkinTile(instance, views, WidgetIds.skinTile42, notchPath, 4, 2);
    		
    		String hours = "";
    		String minutes = "";
    		String ampm = "";

    		// One Date feeds every formatter, so hour, minute and marker all describe the same
    		// instant instead of an hour read at 9:59:59 and minutes read at 10:00:00.
    		Date now = new Date();
    		// In 12-hour mode "h" gives 1 to 12 without a leading zero, so hours can be one
    		// character, and "aa" gives the default locale's AM/PM marker. In 24-hour mode "HH" is
    		// always two digits and ampm stays empty.
    		if (use12HourClock) {
    			SimpleDateFormat sdfTime = new SimpleDateFormat("aa");
    			SimpleDateFormat sdfHours = new SimpleDateFormat("h");
    			SimpleDateFormat sdfMinutes = new SimpleDateFormat("mm");
    			hours = sdfHours.format(now);
    			minutes = sdfMinutes.format(now);
    			ampm = sdfTime.format(now);
    		} else {
    			SimpleDateFormat sdfHours = new SimpleDateFormat("HH");
    			SimpleDateFormat sdfMinutes = new SimpleDateFormat("mm");
    			hours = sdfHours.format(now);
    			minutes = sdfMinutes.format(now);
    		}
    		
    		//Hours
    		if (hours.length() == 1) {
    			// Single-digit hour, e.g. "9" at 9:05 PM: number_9.png goes to the ones view and
    			// resource 0 clears the tens view.
    			views.setImageViewUri(WidgetIds.skinHourOnes, Uri.fromFile(new File(bwSkinPath, "number_" + hours.charAt(0) + ".png")));
    			views.setImageViewResource(WidgetIds.skinHourTens, 0);
    		} else {
    			// Two-digit hour such as "21" or "11": charAt(1) supplies the ones image and
    			// charAt(0) the tens image, e.g. number_1.png and number_2.png for "21".
    			views.setImageViewUri(WidgetIds.skinHourOnes, Uri.fromFile(new File(bwSkinPath, "number_" + hours.charAt(1) + ".png")));
    			views.setImageViewUri(WidgetIds.skinHourTens, Uri.fromFile(new File(bwSkinPath, "number_" + hours.charAt(0) + ".png")));
    		}
    		
    		//Minutes
    		if (minutes.length() == 1) {
    			views.setImageViewUri(WidgetIds.skinMinuteTens, Uri.fromFile(new File(bwSkinPath, "number_" + minutes.charAt(0) + ".png")));
    			views.setImageViewResource(WidgetIds.skinMinuteTens, 0);
    		} else {
    			// "mm" pads to two digits, so at 9:05 minutes is "05", giving number_0.png for
    			// tens and number_5.png for ones.
    			views.setImageViewUri(WidgetIds.skinMinuteOnes, Uri.fromFile(new File(bwSkinPath, "number_" + minutes.charAt(1) + ".png")));
    			views.setImageViewUri(WidgetIds.skinMinuteTens, Uri.fromFile(new File(bwSkinPath, "number_" + minutes.charAt(0) + ".png")));
    		}
    		
    		//AM/PM
    		if (ampm.toLowerCase().equals("am")) {
    			// The marker is compared in lower case against "am" and "pm" to pick am.png or
    			// pm.png.
    			views.setImageViewUri(WidgetIds.skinAmPm, Uri.fromFile(new File(bwSkinPath, "am.png")));
    		} else if (ampm.toLowerCase().equals("pm")) {
    			views.setImageViewUri(WidgetIds.skinAmPm, Uri.fromFile(new File(bwSkinPath, "pm.png")));
    		} else {
    			// Reached in 24-hour mode, where ampm is empty, or when the locale's marker is
    			// neither "am" nor "pm"; resource 0 clears the view.
    			views.setImageViewResource(WidgetIds.skinAmPm, 0);
    		}
    		
    		views.setImageViewUri(WidgetIds.skinDots, Uri.fromFile(new File(bwSkinPath, "dots.png")));
    		
    	} else {
    		// Text clock: show the text container and hide the skin container.
    		views.setViewVisibility(WidgetIds.textClock, View.VISIBLE);
    		views.setViewVisibility(WidgetIds.skinClock, View.INVISIBLE);
    		
    		views.setViewVisibility(WidgetIds.textClock, View.VISIBLE);
    		views.setViewVisibility(WidgetIds.skinClock, View.INVISIBLE);
    		
    		String textFont = instance.preferences.getString("widgetclocktextfont", "");
    		// -2 means no text color has been chosen
    		int textColor = instance.preferences.getInt("widgetclocktextcolor", -2);
    		// The drop shadow defaults to on and goes only to the digit and combined-time renders,
    		// not to the AM/PM text.
    		boolean dropShadow = instance.preferences.getBoolean("widgetclocktextdropshadow", true);

    		
	    	// splitNumbers draws four separate digit images over backgrounds, while
	    	// showCombinedTime draws one "h:mm" or "HH:mm" string. After the style chain below,
	    	// exactly one of them is true.
	    	boolean splitNumbers = true;
	    	boolean showCombinedTime = false;
	    	
	    	// The four flip-style options differ only in their background drawable and, for the
	    	// white ones, a black default text colour. Each shows the hour and minute flip groups
	    	// and hides the combined text.
	    	if (clockStyle.equals("blackflip")) {
	    		views.setImageViewResource(WidgetIds.hourBackground, WidgetDrawables.clockBackgroundBlackFlip);
	    		views.setImageViewResource(WidgetIds.minuteBackground, WidgetDrawables.clockBackgroundBlackFlip);
	    		views.setViewVisibility(WidgetIds.hourFlip, View.VISIBLE);
	    		views.setViewVisibility(WidgetIds.minuteFlip, View.VISIBLE);
	    		views.setViewVisibility(WidgetIds.combinedTime, View.INVISIBLE);
    		} else if (clockStyle.equals("transparent")) {
	    		views.setImageViewResource(WidgetIds.hourBackground, WidgetDrawables.clockBackgroundTransparent);
	    		views.setImageViewResource(WidgetIds.minuteBackground, WidgetDrawables.clockBackgroundTransparent);
	    		views.setViewVisibility(WidgetIds.hourFlip, View.VISIBLE);
	    		views.setViewVisibility(WidgetIds.minuteFlip, View.VISIBLE);
	    		views.setViewVisibility(WidgetIds.combinedTime, View.INVISIBLE);
    		} else if (clockStyle.equals("whiteflip")) {
    			// A white background gets black text unless a colour was chosen; on the black and
    			// transparent styles the -2 value is passed on unchanged.
    			if (textColor == -2) {
    				textColor = Color.BLACK;
    			}
    			views.setImageViewResource(WidgetIds.hourBackground, WidgetDrawables.clockBackgroundWhiteFlip);
	    		views.setImageViewResource(WidgetIds.minuteBackground, WidgetDrawables.clockBackgroundWhiteFlip);
	    		views.setViewVisibility(WidgetIds.hourFlip, View.VISIBLE);
	    		views.setViewVisibility(WidgetIds.minuteFlip, View.VISIBLE);
	    		views.setViewVisibility(WidgetIds.combinedTime, View.INVISIBLE);
	    	} else if (clockStyle.equals("whiteplain")) {
    			if (textColor == -2) {
    				textColor = Color.BLACK;
    			}
    			views.setImageViewResource(WidgetIds.hourBackground, WidgetDrawables.clockBackgroundWhitePlain);
	    		views.setImageViewResource(WidgetIds.minuteBackground, WidgetDrawables.clockBackgroundWhitePlain);
	    		views.setViewVisibility(WidgetIds.hourFlip, View.VISIBLE);
	    		views.setViewVisibility(WidgetIds.minuteFlip, View.VISIBLE);
	    		views.setViewVisibility(WidgetIds.combinedTime, View.INVISIBLE);
	    	} else {
	    		// For "clear" and any unknown style, the flip groups are hidden, the combined time
	    		// is shown, and the digit code below is switched off.
	    		views.setImageViewResource(WidgetIds.hourBackground, WidgetDrawables.clockBackgroundWhitePlain);
	    		views.setImageViewResource(WidgetIds.minuteBackground, WidgetDrawables.clockBackgroundWhitePlain);
	    		views.setViewVisibility(WidgetIds.hourFlip, View.INVISIBLE);
	    		views.setViewVisibility(WidgetIds.minuteFlip, View.INVISIBLE);
	    		views.setViewVisibility(WidgetIds.combinedTime, View.VISIBLE);
	    		
	    		splitNumbers = false;
	    		showCombinedTime = true;
	    	}
	    	
    		
    		String hours = "";
    		String minutes = "";
    		
    		// A fresh Date shared by every formatter in this branch.
    		Date now = new Date();
    		if (use12HourClock) {
    			SimpleDateFormat sdfTime = new SimpleDateFormat("aa");
    			// The marker is uppercased before rendering, e.g. "PM".
    			setStyledTextImage(instance, views, WidgetIds.amPm, sdfTime.format(now).toUpperCase(), StyleRes.clockAmPmText, textFont, textColor);
    			if (splitNumbers) {
    				SimpleDateFormat sdfHours = new SimpleDateFormat("h");
	    			SimpleDateFormat sdfMinutes = new SimpleDateFormat("mm");
	    			hours = sdfHours.format(now);
	    			minutes = sdfMinutes.format(now);
	    		}
    			if (showCombinedTime) {
    				// E.g. "9:05" at 9:05 PM; the marker is drawn separately above.
    				SimpleDateFormat sdfCombined = new SimpleDateFormat("h:mm");
    				setShadowedTextImage(instance, views, WidgetIds.combinedTime, sdfCombined.format(now), StyleRes.clockDigitText, textFont, textColor, dropShadow);
    			}
    		} else {
    			// In 24-hour mode a single space replaces any marker left from an earlier 12-hour
    			// render.
    			setStyledTextImage(instance, views, WidgetIds.amPm, " ", StyleRes.clockAmPmText, textFont, textColor);
    			if (splitNumbers) {
    				SimpleDateFormat sdfHours = new SimpleDateFormat("HH");
	    			SimpleDateFormat sdfMinutes = new SimpleDateFormat("mm");
	    			hours = sdfHours.format(now);
	    			minutes = sdfMinutes.format(now);
	    		}
    			if (showCombinedTime) {
	    			// E.g. "21:05" or "09:05", always two-digit hours.
	    			SimpleDateFormat sdfCombined = new SimpleDateFormat("HH:mm");
	    			setShadowedTextImage(instance, views, WidgetIds.combinedTime, sdfCombined.format(now), StyleRes.clockDigitText, textFont, textColor, dropShadow);
	    		}
    		}
    		
    		// When splitNumbers is false, hours and minutes stay empty and none of the digit views
    		// are drawn.
    		if (splitNumbers) {
    			// "HH" always lands in the two-digit case, so 24-hour mode shows "0" in the tens
    			// view for 9 o'clock; "h" gives one digit for 1 to 9.
    			if (hours.length() == 2) {
    				setShadowedTextImage(instance, views, WidgetIds.hourTens, hours.substring(0, 1), StyleRes.clockDigitText, textFont, textColor, dropShadow); 
    				setShadowedTextImage(instance, views, WidgetIds.hourOnes, hours.substring(1, 2), StyleRes.clockDigitText, textFont, textColor, dropShadow);
    			} else if (hours.length() == 1) {
    				// The tens view gets an empty string, so "9" appears alone in the ones view.
    				setShadowedTextImage(instance, views, WidgetIds.hourTens, "", StyleRes.clockDigitText, textFont, textColor, dropShadow); 
    				setShadowedTextImage(instance, views, WidgetIds.hourOnes, hours.substring(0, 1), StyleRes.clockDigitText, textFont, textColor, dropShadow);
    			}
    			
    			// "mm" always gives two digits, e.g. "05" split into "0" and "5".
    			if (minutes.length() == 2) {
    				setShadowedTextImage(instance, views, WidgetIds.minuteTens, minutes.substring(0, 1), StyleRes.clockDigitText, textFont, textColor, dropShadow); 
    				setShadowedTextImage(instance, views, WidgetIds.minuteOnes, minutes.substring(1, 2), StyleRes.clockDigitText, textFont, textColor, dropShadow);
    			} else if (minutes.length() == 1) {
    				setShadowedTextImage(instance, views, WidgetIds.minuteTens, "", StyleRes.clockDigitText, textFont, textColor, dropShadow); 
    				setShadowedTextImage(instance, views, WidgetIds.minuteOnes, minutes.substring(0, 1), StyleRes.clockDigitText, textFont, textColor, dropShadow);
    			}
    		}
    	}
    	
    	// The date is drawn for every clock style, in the default locale's medium format, from its
    	// own new Date.
    	DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
    	setTextImage(instance, views, WidgetIds.date, df.format(new Date()), StyleRes.standardText);
    }
}

/*
 * ForecastDetailView shows one forecast as an icon on the left with a column of text to its right:
 * two lines in the primary paint, then detail lines. The text and icon come from a ForecastDetails
 * that updateContent builds. onMeasure refreshes the first line and takes the width from the
 * widest line plus the icon and a 6-pixel gap. It takes the height from the line heights or the
 * icon's sized height, whichever is larger. onDraw centres the icon vertically and centres the
 * text block in the view's height.
 */
package com.zalvira.beweather.condition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.WeatherIcons;

public final class ForecastDetailView extends ConditionView {
	//object to display
	private Condition			condition;
	WeatherIcons 				icons;
	
	/**
	 * ForecastDetails loads an icon only when this is true. The initializer runs before the
	 * constructor body calls updateContent, so the value is already set when it is read.
	 */
	boolean useLargeIcon = true;
	
	private ForecastDetails details;
	private int iconSize;
	
	private Paint iconPaint;
	
	public ForecastDetailView(Condition condition, WeatherIcons icons, Context ctx) {
		super(ctx, null);
		
		this.condition = condition;
		this.icons = icons;
		this.iconPaint = new Paint();
		// Must follow the condition and icons assignments, because ForecastDetails reads both
		// through this view.
		updateContent();
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		int height;
		
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	
		Bitmap icon;
		
		// measure the content and determine how much we need
		// Two primary lines and every detail line, as onDraw draws them.
		int contentHeight = useLargeIcon
					? Math.max((int)primaryLineHeight*2 + (int)detailLineHeight*(details.getLineCount()-2), icons.getSizedHeight(iconSize))
					: (int)primaryLineHeight*2 + (int)detailLineHeight*(details.getLineCount()-2);
		
        details.refreshTime();
        int w = 0;
		icon = details.getIcon();

        // Every line is measured with primaryPaint, including the detail lines that onDraw draws
        // with detailPaint.
        for (int i = 0; i < details.lines.length; i++) {
            int cw = (int)primaryPaint.measureText(details.lines[i]);
            if (cw > w) {
            	w = cw;
            }
        }
		if (icon != null) {
			// The 6-pixel gap matches the shift + 6 text x offset used in onDraw.
			w += icon.getWidth() + 6;
		}

		details.setWidth(w);
			
		//update the base width
		width = w;
		int contentHeight1 = contentHeight;
		// With primary 40, detail 20 and five lines, the text needs 40*2 + 20*3 = 140. A large
		// icon whose sized height is taller than that sets the height instead.
		height = contentHeight1;

		//setup the padding
        int extraWidth = getPaddingLeft() + getPaddingRight();
        // The parent's measure specs play no part, so the requested size is always content plus
        // padding.
        width += extraWidth;
		
        int extraHeight = getPaddingTop() + getPaddingBottom();
        height += extraHeight;
		
		setMeasuredDimension(width, height);
	}
	@Override
	protected final void onDraw(Canvas canvas) {
		final int contentWidth = getWidth();
		final int h = getHeight();
		
		// Height of the text block alone, using the same formula as onMeasure without the icon.
		int heightRef = (int)primaryLineHeight*2 + (int)detailLineHeight*(details.getLineCount()-2);
		
		final int paddingLeft = getPaddingLeft();
		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();
		final int paddingTop = getPaddingTop();
		
		primaryPaint.setTextAlign(Paint.Align.LEFT);
		detailPaint.setTextAlign(Paint.Align.LEFT);

		Bitmap icon = details.getIcon();
		int shift = 0;
		if (icon != null) {
			if (useLargeIcon){
				shift = icon.getWidth();
				// Drawn at the left padding and centred vertically in the full view height.
				canvas.drawBitmap(icon, paddingLeft, (h - icon.getHeight())/2, iconPaint);
			} else {
				shift = icon.getWidth();
				canvas.drawBitmap(icon, paddingLeft, (h - icon.getHeight())/2, iconPaint);
			}
		}
		
		final int heightDiff = (h - heightRef);
		// Half of the vertical slack. Every baseline below is raised by y, which centres the
		// block; for example, h 200 and heightRef 140 give y = 30.
		final int y = heightDiff / 2;
		
		int lineCount = details.getLineCount();
		
		//draw the text lines to the right of the icon, vertically centered
        
		canvas.drawText(details.getLine(0), paddingLeft + shift + 6, h - detailLineHeight*(lineCount-2) - primaryLineHeight - primaryPaint.descent()- y, primaryPaint);
        canvas.drawText(details.getLine(1), paddingLeft + shift + 6, h - detailLineHeight*(lineCount-2) - primaryPaint.descent() - y, primaryPaint);
        for (int i = 2; i < lineCount; i++) {
			// The last line (i = lineCount-1) lands at h - descent - y, and each earlier line sits
			// one detail line higher.
			canvas.drawText(details.getLine(i), paddingLeft + shift + 6, h - detailLineHeight*(lineCount-i-1) - detailPaint.descent() - y, detailPaint);
        }
	}
	@Override
	protected final void updateContent() {
		iconSize = 64; //default to 64x64
			
		// Rebuilding reloads both the text and the icon from the condition.
		details = new ForecastDetails(this, condition, iconSize);
	}
}

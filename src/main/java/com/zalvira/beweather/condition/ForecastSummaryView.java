/*
 * ForecastSummaryView is a compact, selectable forecast cell. It draws an icon centred at the top,
 * then a time line in the primary paint and a temperature line in the detail paint, both centred
 * horizontally. updateContent builds a ForecastSummary and fixes the content width from the icon
 * and both lines. onMeasure stacks the text heights on the icon height and adds padding. onDraw
 * anchors the text to the bottom padding.
 */
package com.zalvira.beweather.condition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.WeatherIcons;
import com.zalvira.beweather.ColorIds;

public final class ForecastSummaryView extends ConditionView {
	//object to display
	private Condition			condition;
	WeatherIcons 		icons;
	
	/**
	 * False gives a 64-pixel scaled icon. True switches to the fallback bitmap and its default
	 * height.
	 */
	boolean useLargeIcon = false;
	
	private int contentWidth;
	
	private ForecastSummary summary;
	private int iconSize;
	
	private Paint iconPaint;
	
	public ForecastSummaryView(Condition condition, WeatherIcons icons, Context ctx) {
		super(ctx, null);
		
		this.condition = condition;
		this.icons = icons;
		this.iconPaint = new Paint();
		// Runs before the colours below are applied. Only colour changes afterwards, so the text
		// widths measured in updateContent stay valid.
		updateContent();
		
		primaryPaint.setColor(getContext().getResources().getColor(ColorIds.forecastText));
		secondaryPaint.setColor(getContext().getResources().getColor(ColorIds.forecastText));
		tertiaryPaint.setColor(getContext().getResources().getColor(ColorIds.forecastText));
		detailPaint.setColor(getContext().getResources().getColor(ColorIds.forecastDetailText));
		unitPaint.setColor(getContext().getResources().getColor(ColorIds.forecastText));
	}

	
	/**
	 * Lets setSelectedValue toggle this view's background.
	 */
	@Override public boolean isSelectable() { return true; }
	
	public final Condition getCondition() {
		return condition;
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		int height;
		
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		// measure the contentWidth and determine how much we need
		width = contentWidth;
		// One primary line, the remaining lines at detail height, then the icon. For example,
		// primary 40, detail 20, two lines and a 64-pixel icon give 40 + 20 + 64 = 124 before
		// padding.
		int contentHeight = useLargeIcon ? (int)primaryLineHeight + (int)detailLineHeight*(summary.getLineCount()-1) + icons.getDefaultHeight() : (int)primaryLineHeight + (int)detailLineHeight*(summary.getLineCount()-1) + icons.getSizedHeight(iconSize);
		height = contentHeight;

		//setup the padding
        int extraWidth = getPaddingLeft() + getPaddingRight();
        // The width comes from contentWidth set in updateContent, not from the parent's spec.
        width += extraWidth;
		
        int extraHeight = getPaddingTop() + getPaddingBottom();
        height += extraHeight;
        
		setMeasuredDimension(width, height);
	}
	@Override
	protected final void onDraw(Canvas canvas) {
		final int width = getWidth();
		final int h = getHeight();

		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();
		final int paddingTop = getPaddingTop();
		
		primaryPaint.setTextAlign(Paint.Align.CENTER);
		detailPaint.setTextAlign(Paint.Align.CENTER);
		
		//draw the icon in the middle of the width
		Bitmap icon = summary.getIcon();
	
		if (icon != null) {
			if (useLargeIcon){
				// Centred horizontally, with its top at the top padding.
				canvas.drawBitmap(icon, (width - icon.getWidth())/2, paddingTop, iconPaint);
			} else{
				canvas.drawBitmap(icon, (width - icon.getWidth())/2, paddingTop, iconPaint);
			}
		}

		// The text uses CENTER alignment, so each line is drawn at this x.
		int centerX = width / 2;
		
		int lineCount = summary.getLineCount();
		
		for (int i = 0; i < lineCount; i++) {
			if (i == 0) {
				canvas.drawText(summary.getLine(i), centerX, h - paddingBottom - detailLineHeight*(lineCount-1) - primaryPaint.descent(), primaryPaint);
			} else {
				// The last line's baseline sits at h - paddingBottom - descent.
				canvas.drawText(summary.getLine(i), centerX, h - paddingBottom - detailLineHeight*(lineCount-i-1) - detailPaint.descent(), detailPaint);
			}
		}
	}
	@Override
	protected final void updateContent() {
		if (useLargeIcon){
			// With the large icon, ForecastSummary takes the fallback bitmap, so this size has no
			// effect on the image.
			iconSize = 196;
		} else {
			iconSize = 64; //default to 64x64
		}
			
		summary = new ForecastSummary(this, condition, iconSize);
		summary.refreshTime();
		Bitmap icon = summary.getIcon();
		
		//set default size
		int w = Math.max(icon.getWidth(), Math.max((int)primaryPaint.measureText(summary.getLine(0)), (int)primaryPaint.measureText(summary.getLine(1))));
		
		// The width is the largest of the icon width and both lines measured with primaryPaint.
		// The icon must be non-null here.
		summary.setWidth(w);
			
		//update the base width
		contentWidth = w;
	}
}

/*
 * Draws a horizontal row of small dots, one per page. setCount sets the number of dots and
 * setSelected sets which one is highlighted. The dots are centred in the view, each with a shadow
 * offset by one pixel. The selected dot is drawn 1.5 times larger in the text colour from
 * preferences, and the rest are drawn light grey.
 */
package com.zalvira.beweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorBarView extends View {
	private int count;
	private int selected;
	private Paint paint;
	private TextPaint textPaint;
	private float lineHeight;
	
	public IndicatorBarView(Context context, AttributeSet attributes) {
		super(context, attributes);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		TextAppearanceSpan textAppearanceSpanMD = new TextAppearanceSpan(getContext(), StyleRes.indicatortext);
		textAppearanceSpanMD.updateDrawState(textPaint);
		textPaint.setShadowLayer(1, 1, 1, Color.rgb(0, 0, 0));
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// The ascent is negative, so it is negated to give the full line height.
		lineHeight = -metrics.ascent + metrics.descent + metrics.leading;
	}
	
	public final void setCount(int count) {
		this.count = count;
		// The measured width depends on count, so a new layout is requested; setSelected only
		// needs a redraw because the size does not change.
		requestLayout();
	}
	
	public final void setSelected(int selected) {
		this.selected = selected;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dotPadding = 25;
		
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Each dot takes 25 pixels plus a 10-pixel margin, so 5 dots need 135 pixels. The height
		// is always 40. Any mode other than EXACTLY uses this minimum, even if an AT_MOST limit is
		// smaller.
		int minWidth = dotPadding * count + 10;
		
		int viewWidth = minWidth;
		int viewHeight = 40;
		if (widthMode == MeasureSpec.EXACTLY) {
			viewWidth = widthSize;
		}

		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int radius = 4;
		int pad = 25;
		int shadowpad = 1;
		// Spans the centres of the first and last dots; for 5 dots this is 100, so the centres sit
		// at startX, startX+25 and so on up to startX+100.
		int width = (count - 1) * pad;
		int startX = (getWidth() / 2) - (width / 2);

		// The text colour is read from preferences on every draw, so a colour change shows up on
		// the next redraw without being passed in.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		int textColor = preferences.getInt("textcolor", Color.WHITE);
		
		for(int i = 0; i < count; i++) {
			int y = getHeight() / 2;
			// A selected value outside 0 to count-1 leaves every dot drawn in the unselected
			// style.
			if (i == selected) {
				paint.setColor(getContext().getResources().getColor(ColorIds.shadow));
				// The selected dot uses a radius of 6 (4 times 1.5); the others use 4.
				canvas.drawOval(new RectF(startX + shadowpad + i * pad - radius * 1.5f, y + shadowpad - radius * 1.5f, startX + shadowpad + i * pad + radius * 1.5f, y + shadowpad + radius * 1.5f), paint);
				
				paint.setColor(textColor);
				canvas.drawOval(new RectF(startX + i * pad - radius * 1.5f, y - radius * 1.5f, startX + i * pad + radius * 1.5f, y + radius * 1.5f), paint);
			} else {
				paint.setColor(getContext().getResources().getColor(ColorIds.shadow));
				canvas.drawOval(new RectF(startX + shadowpad + i * pad - radius, y + shadowpad - radius, startX + shadowpad + i * pad + radius, y + shadowpad + radius), paint);

				paint.setColor(Color.argb(0xFF, 0xCC, 0xCC, 0xCC));
				canvas.drawOval(new RectF(startX + i * pad - radius, y - radius, startX + i * pad + radius, y + radius), paint);
			}
		}
	}
}

/*
 * Lays out children like a LinearLayout but draws them from the drawing cache. Each layout pass
 * rebuilds the cache, and dispatchDraw copies that bitmap to the origin, drawing the children
 * normally when no cache bitmap is available.
 */
package com.zalvira.beweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BufferedLinearLayout extends LinearLayout {

	public BufferedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setDrawingCacheEnabled(true);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		Bitmap b = getDrawingCache();
		if (b != null) {
			canvas.drawBitmap(b, 0, 0, null);
		} else {
			super.dispatchDraw(canvas);
		}
	
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Children are laid out as usual, then the cache is rebuilt from them.
		super.onLayout(changed, left, top, right, bottom);
		// Rebuilding after super.onLayout ensures the cache reflects the children's new positions.
		buildDrawingCache();
	}
	


}

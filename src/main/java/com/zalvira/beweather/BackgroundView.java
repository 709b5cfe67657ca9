/*
 * Draws a bitmap centred in the view and cross-fades to another. setBitmap parks the new bitmap in
 * pendingBitmap and posts a BackgroundViewCrossfadeRunnable. onDraw paints currentBitmap and,
 * while alpha is below 255, paints nextBitmap over it. The one-second fade animation and its
 * listener are both given this view.
 */
package com.zalvira.beweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

public class BackgroundView extends View {

	Bitmap currentBitmap;
	Bitmap nextBitmap;
	Bitmap pendingBitmap;
	/**
	 * 255 means no fade is showing, so onDraw skips nextBitmap; lower values make it more opaque,
	 * e.g. 64 draws it at opacity 191.
	 */
	int alpha = 255;
	
	
	Animation fadeAnimation = new BackgroundViewFadeAnimation(this);

	
	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);

		fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		fadeAnimation.setDuration(1000);
		fadeAnimation.setAnimationListener(new BackgroundViewAnimationListener(this));
		
		updateRunnable = new Runnable() {
			public void run() {
				invalidate();
			}
		};
		
	}
	
	private Runnable updateRunnable;

	/**
	 * Cross-fades from the bitmap on screen to the given one.
	 */
	public final void setBitmap(Bitmap bitmap) {
		pendingBitmap = bitmap;
		post(new BackgroundViewCrossfadeRunnable(this));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
	
		if (currentBitmap != null) {
			// Centring uses (view size minus bitmap size) / 2, so a bitmap larger than the view
			// goes negative and is cropped equally on both sides.
			canvas.drawBitmap(currentBitmap, 
					(getWidth() - currentBitmap.getWidth()) / 2, 
					(getHeight() - currentBitmap.getHeight()) / 2, 
					null);			
		}
		
		// fade the next bitmap in over the current one while the animation runs
		if (nextBitmap != null && alpha != 255) {
			Paint paint = new Paint();
			paint.setAlpha(255 - alpha);			
			canvas.drawBitmap(nextBitmap, 
					(getWidth() - nextBitmap.getWidth()) / 2, 
					(getHeight() - nextBitmap.getHeight()) / 2, 
					paint);
		}
		
	}
	
}

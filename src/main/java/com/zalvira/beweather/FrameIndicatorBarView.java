/*
 * Draws one 15-pixel-wide, full-height box per frame, 25 pixels apart and right-aligned in the
 * view. The selected box is filled solid white and the others get a faint white fill with a white
 * outline. setFrameCount requests a new layout because the measured width depends on the count,
 * while setSelectedIndex only redraws.
 */
package com.zalvira.beweather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FrameIndicatorBarView extends View {
    
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frameCount;
    private int selectedIndex;
    
    public FrameIndicatorBarView(Context context, AttributeSet attrs){
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public final void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
        requestLayout();
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        
        if (widthMode == MeasureSpec.EXACTLY) {
            width = width;
        } else {
            // Unless the parent fixes the width, it is 25 per frame plus 10, e.g. 4 frames give
            // 110; the height is always taken from the spec as given.
            width = (frameCount * 25) + 10;
        }

        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        int barWidth = (frameCount - 1) * 25;
        // The last box ends at the right edge: with width 110 and 4 frames, barWidth is 75 and
        // left is 20, giving boxes at 20-35, 45-60, 70-85 and 95-110.
        int left = getWidth() - barWidth - 15;
        int height = getHeight();
        RectF rect;
        
        // A frameCount of 0 draws nothing, and a selectedIndex outside 0 to frameCount-1 leaves
        // every box unselected.
        for (int i = 0; i < frameCount; i++) {
            if (i == selectedIndex) { 
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                rect = new RectF(left + (25 * i), 0, left + (25 * i) + 15, height);
                canvas.drawRect(rect, paint);
            } else {

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.argb(0x22, 0xFF, 0xFF, 0xFF));
                rect = new RectF(left + (25 * i), 0, left + (25 * i) + 15, height);
                canvas.drawRect(rect, paint);
                
                // The opaque outline is drawn over the 0x22-alpha fill, so unselected boxes show
                // as framed, nearly clear squares.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                rect = new RectF(left + (25 * i), 0, left + (25 * i) + 15, height);
                canvas.drawRect(rect, paint);
            }
        }
    }
    
}

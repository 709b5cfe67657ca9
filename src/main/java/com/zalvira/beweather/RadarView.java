/*
 * Custom view that draws either one radar bitmap or the frames of a GifDecoder, with touch panning
 * and two-finger pinch zoom between 1x and 3x. A GestureDetector also receives every touch.
 * Position is kept as offsetX/offsetY, the point of the zoomed image shown at the view's centre,
 * and every pan or zoom goes through setOffset, which clamps it to the image edges and redraws.
 * Loading content through setFrames or setBitmap resets zoom to 1, centres the image and restarts
 * the frame timer. advanceFrame wraps the index and notifies registered RadarRefreshCallback
 * listeners.
 */
package com.zalvira.beweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class RadarView extends View implements View.OnTouchListener {

	/**
	 * Null while a plain bitmap is shown; getFrameCount then reports 0 and stepping does nothing.
	 */
	com.zalvira.util.GifDecoder frames;

	Bitmap frameBitmap;
	int frameIndex;

	Runnable animationRunnable;

	/**
	 * Point of the zoomed image, in view pixels, drawn at the view's centre.
	 */
	private int offsetX;
	private int offsetY;
	private float zoom = 1.0f;

	/**
	 * Pointer positions from the previous touch event, -1 when that pointer was absent.
	 */
	private int lastX;
	private int lastY;
	private int lastX2;
	private int lastY2;

	boolean playing;

	/**
	 * Copy-on-write, so advanceFrame iterates a snapshot even if a listener is added meanwhile.
	 */
	private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
	private GestureDetector gestureDetector;

	public RadarView( Context context ) {
		super( context );
		setOnTouchListener( this );

		gestureDetector = new GestureDetector( context, new RadarDoubleTapListener( this ) );
	}

	public RadarView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		setOnTouchListener( this );

		gestureDetector = new GestureDetector( context, new RadarDoubleTapListener( this ) );
	}

	public final void releaseFrames() {
		if ( frames != null ) {
			frames.release();
		}
	}

	public final void addListener( RadarRefreshCallback listener ) {
		listeners.add( listener );
	}

	public final void setFrames( com.zalvira.util.GifDecoder frames ) {
		if ( this.frames != null ) {
			// The previous decoder is released before being replaced; frameIndex is kept, so the
			// first frame fetched uses the old index.
			this.frames.release();
		}
		this.frames = frames;

		frameBitmap = this.frames.getFrame( frameIndex );
		requestLayout();

		zoom = 1.0f;
		setOffset( getScaledWidth() / 2, getScaledHeight() / 2 );
		scheduleNextFrame();
	}

	public final void setBitmap( Bitmap b ) {
		releaseFrames();
		this.frames = null;
		this.frameBitmap = b;
		requestLayout();

		zoom = 1.0f;
		setOffset( getScaledWidth() / 2, getScaledHeight() / 2 );
		scheduleNextFrame();
	}

	private void scheduleNextFrame() {
		// The tick of earlier content stops, so only one loop runs and none reads released frames.
		removeCallbacks( animationRunnable );
		if ( frames != null ) {
			animationRunnable = new RadarRefreshTask( this );
			// Each tick waits the current frame's own delay from the decoder.
			postDelayed( animationRunnable, frames.getDelay( frameIndex ) );
		}
	}

	public final void play() {
		// Only the flag changes; the frame timer is neither started nor stopped here.
		playing = true;
	}

	public final void pause() {
		playing = false;
	}

	public final void stepFrame() {
		if ( frames != null ) {
			advanceFrame();
			frameBitmap = frames.getFrame( frameIndex );
			invalidate();
		}
	}

	public final boolean isPlaying() {
		return playing;
	}

	public final int getFrameCount() {
		return frames != null ? frames.getFrameCount() : 0;
	}

	public final int getFrameIndex() {
		return frameIndex;
	}

	public final void toggleZoom() {
		// Offsets are converted to unzoomed image coordinates and scaled back, keeping the same
		// image point centred: offsetX 300 at 1x becomes 600 at 2x before clamping.
		double relativeX = offsetX / zoom;
		double relativeY = offsetY / zoom;
		// Anything below 1.5 counts as unzoomed, so a pinch zoom of 1.5 or more goes back to 1x.
		if ( zoom < 1.5 ) {
			zoom = 2.0f;
		}
		else {
			zoom = 1.0f;
		}
		setOffset( (int) ( relativeX * zoom ), (int) ( relativeY * zoom ) );
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		// The view takes the full size offered, whatever the bitmap's size.
		int measuredWidth = MeasureSpec.getSize( widthMeasureSpec );

		int measuredHeight = MeasureSpec.getSize( heightMeasureSpec );

		setMeasuredDimension( measuredWidth, measuredHeight );
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );

		if ( frameBitmap != null ) {
			canvas.scale( zoom, zoom );
			// The canvas is scaled first, so the translation is divided by zoom; with a view 400
			// wide, zoom 1 and offsetX 300, the bitmap is drawn at -100, putting image pixel 300
			// at view x 200.
			canvas.drawBitmap( frameBitmap, ( getWidth() / 2 - offsetX ) / ( zoom ), ( getHeight() / 2 - offsetY ) / ( zoom ), null );
		}
	}

	@Override
	public boolean onTouch( View v, MotionEvent event ) {

		gestureDetector.onTouchEvent( event );

		int x = (int) event.getX();
		int y = (int) event.getY();
		int x2 = -1;
		int y2 = -1;

		if ( event.getPointerCount() >= 2 ) {
			x2 = (int) event.getX( 1 );
			y2 = (int) event.getY( 1 );
		}

		// ACTION_MASK drops the pointer-index bits so two-finger moves still match ACTION_MOVE.
		switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
			case MotionEvent.ACTION_MOVE:
				if ( x != -1 && y != -1 && lastX != -1 && lastY != -1 && x2 != -1 && y2 != -1 && lastX2 != -1 && lastY2 != -1 ) {
					// zoom!
					// absolute last position;
					int lastPosX = lastX - ( getWidth() / 2 ) + offsetX;
					int lastPosY = lastY - ( getHeight() / 2 ) + offsetY;

					// relative zoom.x,zoom.y such that
					// lastPosX = zoom.x * last.w
					// lastPosY = zoom.y * last.h
					double relativeX = lastPosX / zoom;
					double relativeY = lastPosY / zoom;

					// The zoom factor is the ratio of finger spreads: 100 px apart before and 150
					// now multiplies zoom by 1.5, then it is clamped to 1 to 3.
					double oldDiff = Math.sqrt( ( lastX - lastX2 ) * ( lastX - lastX2 ) + ( lastY - lastY2 ) * ( lastY - lastY2 ) );
					double newDiff = Math.sqrt( ( x - x2 ) * ( x - x2 ) + ( y - y2 ) * ( y - y2 ) );
					zoom = (float) ( zoom * ( newDiff / oldDiff ) );
					if ( zoom < 1.0f ) {
						zoom = 1.0f;
					}
					else if ( zoom > 3.0f ) {
						zoom = 3.0f;
					}

					// determine new absolute position
					int newPosX = (int) ( relativeX * zoom );
					int newPosY = (int) ( relativeY * zoom );

					// finger location must represent center of the screen
					setOffset( newPosX - x + ( getWidth() / 2 ), newPosY - y + ( getHeight() / 2 ) );
				}
				else {
					// pan
					// figure out which pointer is valid
					if ( x != -1 && y != -1 && lastX != -1 && lastY != -1 ) {
						// Each pointer with a previous position pans by its own movement; a finger
						// moving right by 10 lowers offsetX by 10.
						pan( lastX - x, lastY - y );
					}
					if ( x2 != -1 && y2 != -1 && lastX2 != -1 && lastY2 != -1 ) {
						pan( lastX2 - x2, lastY2 - y2 );
					}
				}
				break;
		}

		// Positions are stored after every event, not only moves, so the next move measures from
		// the latest down or up.
		lastX = x;
		lastY = y;
		lastX2 = x2;
		lastY2 = y2;

		return true;
	}

	final void advanceFrame() {
		if ( frames != null ) {
			frameIndex++;
			// Wraps after the last frame: with 7 frames, index 6 goes to 0.
			if ( frameIndex >= frames.getFrameCount() ) {
				frameIndex = 0;
			}

			// notify all the listeners
			Iterator i = listeners.iterator();
			while ( i.hasNext() ) {
				( (RadarRefreshCallback) i.next() ).onRefresh();
			}
		}
	}

	private int getScaledWidth() {
		// Without a bitmap the size is 1, so setOffset centres on offset 0.
		return frameBitmap != null ? (int) ( frameBitmap.getWidth() * zoom ) : 1;
	}

	private int getScaledHeight() {
		return frameBitmap != null ? (int) ( frameBitmap.getHeight() * zoom ) : 1;
	}

	private void pan( int dx, int dy ) {
		setOffset( offsetX + dx, offsetY + dy );
	}

	/**
	 * Per axis, an image smaller than the view is centred; otherwise the offset is clamped to half
	 * a view from each edge, so a view 400 wide over a scaled width of 1200 allows 200 to 1000 and
	 * x 100 becomes 200.
	 */
	private void setOffset( int x, int y ) {
		// do x first
		if ( getScaledWidth() < getWidth() ) {
			// image is completely contained horizontally
			offsetX = getScaledWidth() / 2;
		}
		else if ( getWidth() / 2 - x > 0 ) {
			// left edge is all there is
			offsetX = getWidth() / 2;
		}
		else if ( x > getScaledWidth() - getWidth() / 2 ) {
			// right edge is all there is
			offsetX = getScaledWidth() - getWidth() / 2;
		}
		else {
			offsetX = x;
		}

		// do y next
		if ( getScaledHeight() < getHeight() ) {
			// image is completely contained vertically
			offsetY = getScaledHeight() / 2;
		}
		else if ( getHeight() / 2 - y > 0 ) {
			// top edge is all there is
			offsetY = getHeight() / 2;
		}
		else if ( y > getScaledHeight() - getHeight() / 2 ) {
			// bottom edge is all there is
			offsetY = getScaledHeight() - getHeight() / 2;
		}
		else {
			offsetY = y;
		}

		invalidate();
	}

}

/*
 * Horizontal pager view that lays its children side by side, one screen wide each, and moves
 * between them by drag, fling, focus keys or scrollToScreen. onInterceptTouchEvent decides when a
 * horizontal drag begins. onTouchEvent then scrolls with the finger and, on release, picks a
 * target screen, and snapToScreen starts a Scroller animation toward it. computeScroll drives that
 * animation frame by frame; when it ends, it commits pendingScreen into currentScreen and notifies
 * page listeners. A wallpaper bitmap, padded in onMeasure, is drawn behind the children with a
 * parallax offset, and the current screen is kept across state save and restore.
 */
package com.zalvira.beweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.concurrent.CopyOnWriteArrayList;

public class WorkspaceView extends ViewGroup {
    private Bitmap wallpaper;
    private int wallpaperWidth;
    private int wallpaperHeight;
    /**
     * Fraction of the horizontal scroll applied to the wallpaper, computed in onMeasure so that
     * the wallpaper's right edge meets the right edge of the last screen.
     */
    private float scrollRatio;
    private Scroller scroller;

    /**
     * Index of the settled screen; only the end of an animation, setCurrentScreen or a restore
     * changes it.
     */
    private int currentScreen;

    /**
     * Screen an animation is heading to, or INVALID_SCREEN when there is none; snapToScreen sets
     * it and computeScroll clears it once the scroller finishes.
     */
    private int pendingScreen = INVALID_SCREEN;

    /**
     * True at first and after any width change, so onMeasure re-aligns the scroll position to
     * currentScreen at the new width.
     */
    private boolean needsScrollReset = true;

    private static final int INVALID_SCREEN = -1;

    private VelocityTracker velocityTracker;

    /**
     * Set on touch down and cleared when a horizontal drag starts, so the current child's long
     * press is cancelled at most once per drag.
     */
    private boolean longPressPending;

    private float lastTouchX;

    private float lastTouchY;

    /**
     * TOUCH_STATE_SCROLLING means touches are intercepted and move the view; TOUCH_STATE_REST
     * leaves them to the children.
     */
    private int touchState = TOUCH_STATE_REST;

    private static final int TOUCH_STATE_REST = 0;

    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * When set, both touch methods consume every event without scrolling.
     */
    private boolean locked;
    private boolean tracking = false;

    /**
     * Distance from ViewConfiguration that a move must exceed horizontally before it counts as a
     * drag.
     */
    private int touchSlop;

    private Paint paint;

    /**
     * When set, onMeasure pads the wallpaper to the view size and then clears the flag.
     */
    private boolean wallpaperDirty;
    private int defaultScreen = 0;

    /**
     * Copy-on-write lists let listeners be added while a notification loop is iterating them.
     */
    private final CopyOnWriteArrayList<ScreenEventListener> pageListeners = new CopyOnWriteArrayList<ScreenEventListener>();
    private final CopyOnWriteArrayList<WorkspaceScrollListener> scrollListeners = new CopyOnWriteArrayList<WorkspaceScrollListener>();

    public WorkspaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkspaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scroller = new Scroller(getContext());
        // Starts on defaultScreen (0); onMeasure scrolls there once the width is known.
        currentScreen = defaultScreen;

        paint = new Paint();
        paint.setDither(false);

        touchSlop = ViewConfiguration.getTouchSlop();
    }

    /**
     * Register a callback to be invoked when the current screen changes in this
     * workspace.
     */
    public final void addPageListener(ScreenEventListener onPageChangeListener) {
        pageListeners.add(onPageChangeListener);
    }

    public final void addScrollListener(WorkspaceScrollListener scrollListener) {
        scrollListeners.add(scrollListener);
    }

    final int getTargetScreen() {
        // The animation target if one is pending, otherwise the current screen, so repeated moves
        // during an animation step from the target.
        return pendingScreen != INVALID_SCREEN ? pendingScreen : currentScreen;
    }

    final int getCurrentScreen() {
        return currentScreen;
    }

    final void setCurrentScreen(int screen) {
        // Clamps currentScreen into 0..childCount-1 and scrolls immediately, with no animation and
        // no page-listener callback.
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        scrollTo(getWidth() * screen, 0);
        invalidate();
    }

    final boolean isScrolling() {
        // True during a touch drag, or while an animation targets a screen other than the current
        // one; an animation back to the same screen does not count.
        return touchState != TOUCH_STATE_REST
                || ((pendingScreen != INVALID_SCREEN) && (currentScreen != pendingScreen));
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The listener is given to each existing child and not kept by this view, so children
        // added later do not receive it.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnLongClickListener(l);
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves to its current position and invalidates to
        // request the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        } else if (pendingScreen != INVALID_SCREEN) {
            // Once the animation ends, the pending screen is committed; page listeners are told
            // only if the screen actually changed, so a snap back to the same screen fires
            // nothing.
            final boolean pageChanged = currentScreen != pendingScreen;

            currentScreen = pendingScreen;
            pendingScreen = INVALID_SCREEN;

            if (pageChanged) {
                for (ScreenEventListener listener : pageListeners) {
                    listener.onScreenEvent();
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (wallpaper != null) {
            // Parallax: with scrollRatio 0.667 and scrollX 960, the wallpaper is drawn at 640 in
            // scrolled coordinates, so it moves at a third of the children's speed.
            final float x = (getScrollX() * scrollRatio);
            // When overscrolled past the left edge, the wallpaper is drawn at the scroll position
            // itself, which keeps it fixed against the view.
            final float p = getScrollX() < 0 ? getScrollX() : x;
            // Centers the wallpaper vertically in the view's height.
            final int top = (getBottom() - getTop() - wallpaperHeight) / 2;
            canvas.drawBitmap(wallpaper, p, top, paint);
        }

        // Nothing more is drawn without children or when currentScreen is out of range.
        if (getChildCount() <= 0 || currentScreen >= getChildCount()) {
            return;
        }

        // When idle, only the current screen can be visible, so only it is drawn.
        boolean fastDraw = touchState != TOUCH_STATE_SCROLLING
                && pendingScreen == INVALID_SCREEN;

        if (!fastDraw) {
            final long drawingTime = getDrawingTime();

            // During a drag or animation between neighbouring screens, only those two can be on
            // screen. Any other case, such as a jump over several screens or a drag with no
            // pending screen, draws every child.
            if (pendingScreen >= 0 && pendingScreen < getChildCount()
                    && Math.abs(currentScreen - pendingScreen) == 1) {
                drawChild(canvas, getChildAt(currentScreen), drawingTime);
                drawChild(canvas, getChildAt(pendingScreen), drawingTime);
            } else {
                final int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    drawChild(canvas, getChildAt(i), drawingTime);
                }
            }
        } else {
            final long drawingTime = getDrawingTime();
            final View v = getChildAt(currentScreen);
            drawChild(canvas, v, drawingTime);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            // Children get the same exact specs, so each is exactly one screen wide; any other
            // mode is rejected.
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }

        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }

        // A new width moves every screen's offset, so the scroll position must be reset below.
        if (width != getWidth()) {
            needsScrollReset = true;
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        if (wallpaperDirty) {
            wallpaperDirty = false;

            // Pad the wallpaper so that it is at least as large as the view

            Bitmap bitmap = wallpaper;

            final int bitmapHeight = MeasureSpec.getSize(heightMeasureSpec);

            final int bmWidth = bitmap.getWidth();
            final int bmHeight = bitmap.getHeight();

            // Only short dimensions are padded: a 320x400 wallpaper in a 480x800 view becomes
            // 480x800, with the original drawn at (80, 200) over a solid fill.
            if (bmWidth < width || bmHeight < bitmapHeight) {
                Bitmap result = Bitmap.createBitmap(bmWidth < width ? width : bmWidth,
                        bmHeight < bitmapHeight ? bitmapHeight : bmHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(result);
                canvas.drawColor(-15132391);
                canvas.drawBitmap(bitmap, (width - bmWidth) / 2.0f, (bitmapHeight - bmHeight) / 2.0f, null);
                bitmap = result;
            }

            wallpaper = bitmap;
            wallpaperWidth = wallpaper.getWidth();
            wallpaperHeight = wallpaper.getHeight();
        }

        // Three screens 480 wide and an 800-wide wallpaper give (1440 - 800) / (2 * 480) = 0.667;
        // a wallpaper no wider than the view scrolls 1:1.
        scrollRatio = (wallpaperWidth > width)
                ? (((count * width) - wallpaperWidth) / ((float) (count - 1) * (float) width))
                : 1.0f;

        // Skipped while the width is 0, so the reset is retried on a later measure.
        if (needsScrollReset && width > 0) {
            scrollTo(currentScreen * width, 0);
            needsScrollReset = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int childLeft = 0;

        // Children are placed left to right at their measured widths; GONE children take no space,
        // so the screens after them shift left.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, (getHeight() - child.getMeasuredHeight())/2, childLeft
                        + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchUnhandledMove(final View focused, final int direction) {
        if (direction == View.FOCUS_LEFT) {
            // When key focus leaves the left or right edge, the view moves one screen from the
            // target screen; at the first or last screen the move falls through to default
            // handling.
            if (getTargetScreen() > 0) {
                snapToScreen(getTargetScreen() - 1);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (getTargetScreen() < getChildCount() - 1) {
                snapToScreen(getTargetScreen() + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return true;
        } else {
            /*
             * This method JUST determines whether we want to intercept the
             * motion. If we return true, onTouchEvent will be called and we do
             * the actual scrolling there.
             */
            final int action = ev.getAction();
            // Once a drag is under way, every further move is intercepted without being checked
            // again.
            if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
                return true;
            }

            final float x = ev.getX();
            final float y = ev.getY();

            switch (action) {
            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(x - lastTouchX);
                final int yDiff = (int) Math.abs(y - lastTouchY);

                // Only horizontal travel beyond the touch slop starts a drag; vertical movement is
                // left to the children.
                final boolean xMoved = xDiff > touchSlop;

                if (xMoved) {
                    // Scroll if the user moved far enough along the X axis
                    touchState = TOUCH_STATE_SCROLLING;

                    if (longPressPending) {
                        // Since the user is scrolling rather than (long)
                        // pressing,
                        // we have to cancel the long click
                        longPressPending = false;
                        // The long press is cancelled on the current screen's child.
                        if (getChildCount() > 0)
                            getChildAt(currentScreen).cancelLongPress();
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Remember location of down touch
                lastTouchX = x;
                lastTouchY = y;
                longPressPending = true;
                // A touch while the scroller is still animating starts in the scrolling state, so
                // the user can catch a moving page.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                tracking = true;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the drag
                touchState = TOUCH_STATE_REST;
                tracking = false;
                break;
            }

            /*
             * The only time we want to intercept motion events is if we are in
             * the drag mode.
             */
            return touchState != TOUCH_STATE_REST;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) {
            return true;
        }

        // Obtained lazily and recycled after a drag ends with a release.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            /*
             * If being flinged and user touches the screen, initiate drag;
             * otherwise don't.
             */
            if (!scroller.isFinished()) {
                // Stopping a running animation lets the finger take over from the current
                // position.
                scroller.abortAnimation();
            }
            // Remember where the motion event started
            lastTouchX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchState == TOUCH_STATE_SCROLLING) {
                // Scroll if we are scrolling
                final int deltaX = (int) (lastTouchX - x);
                lastTouchX = x;

                if (deltaX < 0) {
                    scrollBy(deltaX, 0);
                } else if (deltaX > 0) {
                    scrollBy(deltaX, 0);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (touchState == TOUCH_STATE_SCROLLING) {
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Units of 1000 give the velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();

                // A rightward fling faster than 500 px/s goes to the previous screen and a
                // leftward one to the next, bounded at the first and last screens.
                if (velocityX > 500 && currentScreen > 0) {
                    // Fling hard enough to move left
                    snapToScreen(currentScreen - 1);
                } else if (velocityX < -500 && currentScreen < getChildCount() - 1) {
                    // Fling hard enough to move right
                    snapToScreen(currentScreen + 1);
                } else {
                    // Otherwise scroll to the nearest page
                    int width = getWidth();

                    // Rounds to the nearest screen: width 480 with scrollX 700 gives (700 + 240) /
                    // 480 = 1, and scrollX 730 gives 2.
                    snapToScreen(Math.max(0, Math.min((getScrollX() + width / 2) / width,
                            getChildCount() - 1)));
                }

                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
            }
            // Any release ends the drag, even one that never started scrolling.
            touchState = TOUCH_STATE_REST;
            break;
        case MotionEvent.ACTION_CANCEL:
            touchState = TOUCH_STATE_REST;
        }

        return true;
    }

    /**
     * Public entry for an animated move, with the same clamping as a fling.
     */
    public final void scrollToScreen(final int screen) {
        snapToScreen(screen);
    }

    /**
     * Starts an animated scroll to the given screen, clamped to the valid range.
     */
    private void snapToScreen(int whichScreen) {
        // With 3 children, -2 becomes 0 and 7 becomes 2.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

        final boolean moved = whichScreen != currentScreen;
        pendingScreen = whichScreen;

        fireScrollListeners();

        View focusedChild = getFocusedChild();
        // Focus is dropped from the screen being left, so it does not stay on a page that scrolls
        // out of view.
        if (focusedChild != null && moved && focusedChild == getChildAt(currentScreen)) {
            focusedChild.clearFocus();
        }

        final int newX = whichScreen * getWidth();
        final int delta = newX - getScrollX();
        // The duration is one millisecond per pixel, so a full 480-pixel screen takes 480 ms; a
        // zero delta still sets pendingScreen, which computeScroll then commits.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 1);
        invalidate();
    }

    private void fireScrollListeners() {
        for (WorkspaceScrollListener listener : scrollListeners) {
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState state = new SavedState(superState);
        // Only the current screen is saved; the target of an animation in progress is not.
        state.savedScreen = currentScreen;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // INVALID_SCREEN means no screen was saved, so the current screen is kept.
        if (savedState.savedScreen != INVALID_SCREEN) {
            currentScreen = savedState.savedScreen;
        }
    }

    public static class SavedState extends View.BaseSavedState {
        /**
         * Defaults to INVALID_SCREEN so that restore can tell no screen was recorded.
         */
        int savedScreen = INVALID_SCREEN;

        SavedState(Parcel in, byte ignored) {
            // Package-visible route to the private Parcel constructor; the unused byte only gives
            // it a distinct signature.
            this(in);
        }

        /**
         * Reads the state written by {@link #writeToParcel}.
         */
        private SavedState(Parcel in) {
            super(in);
            // Read after the superclass state, in the same order writeToParcel writes it.
            savedScreen = in.readInt();
        }

        /**
         * Creates the state saved by the workspace view.
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedScreen);
        }

        public static final Parcelable.Creator CREATOR = new WorkspaceSavedStateCreator();
    }
}

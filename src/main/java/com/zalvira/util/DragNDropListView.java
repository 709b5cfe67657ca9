package com.zalvira.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be reordered by dragging. Pressing a row and moving vertically past
 * the touch slop picks the row up; an image of it follows the finger, and on release the
 * {@link DropListener} gets the from and to data positions (header rows not counted) when they
 * differ. Touches that never pass the slop are left to the ListView, so taps and item clicks
 * work as usual. There is no auto-scroll: a drop above or below the visible rows lands on the
 * first or last visible row.
 */
public class DragNDropListView extends ListView {
    private final int mTouchSlop;
    private DropListener mDropListener;
    private boolean mDragging;
    /** Adapter position (headers included) under the last ACTION_DOWN, or INVALID_POSITION. */
    private int mFrom = INVALID_POSITION;
    private int mDownY;
    private int mLastY;
    private View mDragRow;
    private Bitmap mDragBitmap;
    private int mDragLeft;
    private int mDragOffset;

    public DragNDropListView(Context context) {
        this(context, null);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scaled to the screen density, so the distance before a drag starts is about the same on
        // every device.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets who is told about drops; with no listener the list never drags. */
    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Seen first when a row's child takes the touch; once a drag starts the rest of the
        // gesture is taken from the child and comes to onTouchEvent.
        if (handleDrag(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (handleDrag(ev)) {
            return true;
        }
        boolean handled = super.onTouchEvent(ev);
        // Keep receiving the gesture after a DOWN on a row so a drag can still begin.
        return handled || (action(ev) == MotionEvent.ACTION_DOWN && mFrom != INVALID_POSITION);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            // Keeps the grab point under the finger; e.g. pressed 30 px below the row top with the
            // finger now at y=200, the image top is drawn at 170.
            canvas.drawBitmap(mDragBitmap, mDragLeft, mLastY - mDragOffset, null);
        }
    }

    /** Tracks the gesture; returns true for the events that belong to a drag. */
    private boolean handleDrag(MotionEvent ev) {
        if (mDropListener == null) {
            return false;
        }
        int y = (int) ev.getY();
        switch (action(ev)) {
            case MotionEvent.ACTION_DOWN:
                // A new DOWN ends any drag left over from a gesture that never delivered UP or
                // CANCEL.
                stopDrag();
                mDownY = y;
                int pos = pointToPosition((int) ev.getX(), y);
                // Header and footer rows cannot be picked up; INVALID_POSITION is negative and
                // fails the first test.
                boolean isRow = pos >= getHeaderViewsCount()
                        && pos < getCount() - getFooterViewsCount();
                mFrom = isRow ? pos : INVALID_POSITION;
                // Returns false so the ListView still gets DOWN for pressed state and clicks.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mFrom != INVALID_POSITION
                        && Math.abs(y - mDownY) > mTouchSlop) {
                    startDrag(ev);
                }
                if (mDragging) {
                    mLastY = y;
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    return false;
                }
                // mFrom counts headers; e.g. with 1 header, adapter position 3 is data row 2.
                int from = mFrom - getHeaderViewsCount();
                int to = rowAt(y);
                // The row is shown again and the bitmap freed before the listener runs, so it may
                // change the adapter freely.
                stopDrag();
                mFrom = INVALID_POSITION;
                if (from != to) {
                    mDropListener.onItemMoved(from, to);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                stopDrag();
                mFrom = INVALID_POSITION;
                return true;
            default:
                // While dragging, other actions such as a second pointer are swallowed too.
                return mDragging;
        }
    }

    private void startDrag(MotionEvent ev) {
        mDragging = true;
        mLastY = (int) ev.getY();
        // Let the ListView drop its pressed state, pending long press and scrolling.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // The ListView sees a CANCEL, so it drops its pressed row, pending long press and scroll
        // state.
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            // Stops a scrolling parent from taking the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        View row = getChildAt(mFrom - getFirstVisiblePosition());
        // A zero-sized row cannot give a bitmap; the drag then runs with no image, and the drop is
        // still reported.
        if (row != null && row.getWidth() > 0 && row.getHeight() > 0) {
            mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(),
                    Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(mDragBitmap));
            mDragLeft = row.getLeft();
            // Measured from the row top to the DOWN point, not to the current y.
            mDragOffset = mDownY - row.getTop();
            mDragRow = row;
            // INVISIBLE keeps the row's space, so the other rows do not shift during the drag.
            row.setVisibility(View.INVISIBLE);
        }
    }

    private void stopDrag() {
        mDragging = false;
        if (mDragRow != null) {
            mDragRow.setVisibility(View.VISIBLE);
            mDragRow = null;
        }
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        invalidate();
    }

    /** Data position of the visible row at y, clamped to the list's data rows. */
    private int rowAt(int y) {
        // When y is below every child, the last visible row is used.
        int pos = getLastVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom()) {
                pos = getFirstVisiblePosition() + i;
                break;
            }
        }
        int last = getCount() - getFooterViewsCount() - 1;
        // E.g. 1 header, 1 footer, count 10: positions clamp to 1..8 and 0..7 is returned.
        return Math.max(getHeaderViewsCount(), Math.min(pos, last)) - getHeaderViewsCount();
    }

    private static int action(MotionEvent ev) {
        // Masking strips the pointer index bits, so multi-touch DOWN/UP variants reach the default
        // branch.
        return ev.getAction() & MotionEvent.ACTION_MASK;
    }
}

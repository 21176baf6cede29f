/*
 * Uses ViewDragHelper to let the user drag the single content child to the right. A drag starts
 * from a left strip, or from anywhere in MODE_FULL. On release the child settles either back to 0
 * or to the full width, and reaching the full width finishes the activity with no transition
 * animation. attachToActivity must run after the activity's content exists, because it moves the
 * decor's first child inside this layout. At ACTION_DOWN the layout decides whether the gesture
 * may drag, and that flag gates interception, touch handling and capture.
 */
package com.alrozo.housekeeper.view.swipelayout;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content and closes the activity when the content is dragged to the right
 * past a third of its width (or flung to the right).
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * Edge flag for setEdgeTrackingEnabled: swipes start at the left edge.
     */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    /**
     * Swipe modes: from the tracked edge only, or from anywhere on the screen.
     */
    public static final int MODE_EDGE = 0;
    public static final int MODE_FULL = 1;

    /**
     * A release past 30% of the width closes: on a 1080px-wide layout, left must exceed 324.
     */
    private static final float CLOSE_PERCENT = 0.3f;

    private Activity activity;
    private View contentView;
    private ViewDragHelper dragHelper;
    private boolean enableGesture = true;
    private int edgeFlags = EDGE_LEFT;
    private int swipeMode = MODE_EDGE;
    private float edgeSize;
    private boolean downInEdge;
    private boolean finished;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // The default edge strip is 5% of the screen width, 54px on a 1080px screen.
        setSensitivity(context, 0.05f);
    }

    /**
     * Moves the activity's content into this layout and puts the layout in its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View child = decor.getChildAt(0);
        // With no child nothing is moved; contentView stays null and the touch handlers stay
        // inactive.
        if (child == null) return;
        decor.removeView(child);
        addView(child);
        contentView = child;
        // The layout goes into the decor in place of the content it now holds.
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        this.enableGesture = enable;
    }

    /**
     * sensitivity is the part of the screen width, from the left, where an edge swipe may start.
     */
    public void setSensitivity(Context context, float sensitivity) {
        edgeSize = context.getResources().getDisplayMetrics().widthPixels * sensitivity;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /**
     * MODE_EDGE (0) or MODE_FULL (1).
     */
    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the EDGE_LEFT bit is checked; flags without it switch swiping off.
        if (!enableGesture || contentView == null || (edgeFlags & EDGE_LEFT) == 0) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // This is decided once per gesture at ACTION_DOWN; later events of the same gesture
            // reuse the flag.
            downInEdge = swipeMode == MODE_FULL || ev.getX() <= edgeSize;
        }
        try {
            return downInEdge && dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            // If the helper throws, the event is left to the children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside an allowed swipe, the normal FrameLayout handling applies.
        if (!enableGesture || contentView == null || !downInEdge) return super.onTouchEvent(event);
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Called every frame while the settle animation runs, until continueSettling reports it is
        // done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return enableGesture && downInEdge && child == contentView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between its own place and fully off-screen to the right.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Vertical movement is always locked.
            return 0;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling also closes when its speed is over ten times the helper's minimum velocity,
            // whatever the position.
            boolean close = releasedChild.getLeft() > getWidth() * CLOSE_PERCENT
                    || xvel > dragHelper.getMinVelocity() * 10;
            dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // finished stops a second finish as further positions arrive. The width check keeps a
            // zero-width layout, where left 0 already equals the width, from closing.
            if (left >= getWidth() && getWidth() > 0 && !finished && activity != null) {
                finished = true;
                activity.finish();
                // No exit animation is played, since the content has already slid off.
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}

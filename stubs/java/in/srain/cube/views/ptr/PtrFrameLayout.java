// Stand-in for the load-more variant of ultra-ptr's PtrFrameLayout (in.srain.cube.views.ptr), not on the class path here.
package in.srain.cube.views.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Holds a content view (the child from the layout), a header above it and a footer below it.
 * Pulling down while the handler allows a refresh moves the header in and, past the refresh
 * offset, starts onRefreshBegin; pulling up at the end of the content does the same with the
 * footer and onLoadMoreBegin. refreshComplete closes either one.
 */
public class PtrFrameLayout extends ViewGroup {

    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    private View mHeaderView;
    private View mFooterView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mUIHandlers = new ArrayList<>();
    private final PtrIndicator mIndicator = new PtrIndicator();

    private float mResistance = 1.7f;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    private boolean mPullToRefresh = false;
    private boolean mKeepHeaderWhenRefresh = true;

    private byte mStatus = PTR_STATUS_INIT;
    // Pixels the content is moved: above 0 the header shows, below 0 the footer.
    private int mOffset = 0;
    // Direction of the current pull or load: true for the footer.
    private boolean mLoadingMore = false;
    private boolean mUnderTouch = false;
    private boolean mDragging = false;
    private float mDragPos;
    private float mDownY;
    private float mLastY;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        // The AttributeSet goes only to the ViewGroup constructor, so ptr_* attributes written in
        // a layout change none of the fields in this stub; the library's PtrFrameLayout reads its
        // styled attributes here, such as resistance and close durations, so with the stub those
        // must be set through the setters.
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (mHeaderView != null) removeView(mHeaderView);
        mHeaderView = header;
        addEdgeView(header);
    }

    public void setFooterView(View footer) {
        if (mFooterView != null) removeView(mFooterView);
        mFooterView = footer;
        addEdgeView(footer);
    }

    private void addEdgeView(View view) {
        if (view == null) return;
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(view);
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !mUIHandlers.contains(handler)) mUIHandlers.add(handler);
    }

    /**
     * A PtrHandler2 also enables loading more through the footer.
     */
    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    /**
     * Finger travel is divided by this to move the header.
     */
    public void setResistance(float resistance) {
        // A resistance of zero or below is replaced by 1 here. The library passes the value on to
        // its indicator unchecked.
        mResistance = resistance > 0 ? resistance : 1f;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
    }

    /**
     * Time to move back after the finger is lifted.
     */
    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    /**
     * Time to close the header or footer after refreshComplete.
     */
    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    /**
     * With true the refresh starts as soon as the pull passes the offset, before the finger is
     * lifted.
     */
    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    /**
     * With true the header (or footer) stays in view while loading.
     */
    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        mKeepHeaderWhenRefresh = keepOrNot;
    }

    /**
     * The pull distance that starts loading: the header's (or, while pulling up, the footer's)
     * height times the ratio.
     */
    public int getOffsetToRefresh() {
        View edge = mLoadingMore ? mFooterView : mHeaderView;
        return edge == null ? 0 : (int) (edge.getMeasuredHeight() * mRatioOfHeaderHeightToRefresh);
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    /**
     * Ends a refresh or a load more and closes the header or footer.
     */
    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) return;
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIRefreshComplete(this);
        }
        // While the finger is down the release closes it.
        if (mDragging) return;
        animateTo(0, mDurationToCloseHeader);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    private View findContent() {
        if (mContent == null || mContent.getParent() != this) {
            mContent = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView && child != mFooterView) {
                    mContent = child;
                    break;
                }
            }
        }
        return mContent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        View content = findContent();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width += content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height += content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentBottom = getMeasuredHeight() - getPaddingBottom();
        View content = findContent();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin + mOffset;
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
            contentBottom = top + lp.topMargin + content.getMeasuredHeight() + lp.bottomMargin;
        }
        if (mHeaderView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            int hl = left + lp.leftMargin;
            int hb = top + mOffset - lp.bottomMargin;
            mHeaderView.layout(hl, hb - mHeaderView.getMeasuredHeight(), hl + mHeaderView.getMeasuredWidth(), hb);
        }
        if (mFooterView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mFooterView.getLayoutParams();
            int fl = left + lp.leftMargin;
            int ft = contentBottom + mOffset + lp.topMargin;
            mFooterView.layout(fl, ft, fl + mFooterView.getMeasuredWidth(), ft + mFooterView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || mPtrHandler == null || findContent() == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mUnderTouch = true;
                mDownY = mLastY = e.getY();
                mDragging = false;
                // Catch a header that is still moving back from an unfinished pull.
                if (mOffset != 0 && mStatus == PTR_STATUS_PREPARE) {
                    cancelAnimator();
                    mDragging = true;
                    mDragPos = mOffset;
                }
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = e.getY();
                if (!mDragging) {
                    mLastY = y;
                    if (mOffset == 0 && Math.abs(y - mDownY) > mTouchSlop && tryStartDrag(y > mDownY)) {
                        sendToChildren(e, MotionEvent.ACTION_CANCEL);
                        return true;
                    }
                    return super.dispatchTouchEvent(e);
                }
                mDragPos += (y - mLastY) / mResistance;
                mLastY = y;
                mDragPos = mLoadingMore ? Math.min(0, mDragPos) : Math.max(0, mDragPos);
                movePos(Math.round(mDragPos));
                if (mOffset == 0 && mStatus == PTR_STATUS_PREPARE) {
                    // Pushed back to rest: the content scrolls again from here.
                    mDragging = false;
                    mDownY = y;
                    sendToChildren(e, MotionEvent.ACTION_DOWN);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mUnderTouch = false;
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                    return true;
                }
                if (mOffset == 0 && mStatus == PTR_STATUS_PREPARE) tryReset();
                return super.dispatchTouchEvent(e);
            default:
                return super.dispatchTouchEvent(e);
        }
    }

    /**
     * Starts following the finger if the handler allows a pull in this direction.
     */
    private boolean tryStartDrag(boolean down) {
        if (mStatus != PTR_STATUS_INIT && mStatus != PTR_STATUS_PREPARE) return false;
        if (down) {
            if (mHeaderView == null || !mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) return false;
        } else {
            if (mFooterView == null || !(mPtrHandler instanceof PtrHandler2)
                    || !((PtrHandler2) mPtrHandler).checkCanDoLoadMore(this, mContent, mFooterView)) return false;
        }
        cancelAnimator();
        mLoadingMore = !down;
        mDragging = true;
        mDragPos = mOffset;
        if (mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
                handler.onUIRefreshPrepare(this);
            }
        }
        return true;
    }

    private void sendToChildren(MotionEvent e, int action) {
        MotionEvent copy = MotionEvent.obtain(e);
        copy.setAction(action);
        super.dispatchTouchEvent(copy);
        copy.recycle();
    }

    private void onRelease() {
        if (mStatus == PTR_STATUS_PREPARE) {
            int offsetToRefresh = getOffsetToRefresh();
            if (mOffset != 0 && Math.abs(mOffset) >= offsetToRefresh) {
                startLoading();
            } else {
                animateTo(0, mDurationToClose);
                return;
            }
        }
        if (mStatus == PTR_STATUS_LOADING) {
            animateTo(mKeepHeaderWhenRefresh ? keepPosition() : 0, mDurationToClose);
        } else if (mStatus == PTR_STATUS_COMPLETE) {
            animateTo(0, mDurationToCloseHeader);
        }
    }

    private int keepPosition() {
        View edge = mLoadingMore ? mFooterView : mHeaderView;
        int height = edge == null ? 0 : edge.getMeasuredHeight();
        return mLoadingMore ? -height : height;
    }

    private void startLoading() {
        mStatus = PTR_STATUS_LOADING;
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIRefreshBegin(this);
        }
        if (mLoadingMore) {
            ((PtrHandler2) mPtrHandler).onLoadMoreBegin(this);
        } else {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    private void movePos(int to) {
        if (to == mOffset) return;
        int delta = to - mOffset;
        mOffset = to;
        mIndicator.setCurrentPos(Math.abs(to));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
        if (mPullToRefresh && mUnderTouch && mStatus == PTR_STATUS_PREPARE && to != 0
                && Math.abs(to) >= getOffsetToRefresh()) {
            startLoading();
        }
        for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
            handler.onUIPositionChange(this, mUnderTouch, mStatus, mIndicator);
        }
    }

    private void animateTo(int to, int duration) {
        cancelAnimator();
        if (to == mOffset) {
            tryReset();
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(mOffset, to);
        animator.setDuration(Math.max(0, duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                movePos((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animator) mAnimator = null;
                tryReset();
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    /**
     * Back at rest after an unfinished pull or a completed load: tell the UI handlers.
     */
    private void tryReset() {
        if (mOffset != 0 || mUnderTouch) return;
        if (mStatus == PTR_STATUS_PREPARE || mStatus == PTR_STATUS_COMPLETE) {
            mStatus = PTR_STATUS_INIT;
            mLoadingMore = false;
            for (PtrUIHandler handler : new ArrayList<>(mUIHandlers)) {
                handler.onUIReset(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}

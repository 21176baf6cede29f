/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it is mainly horizontal, so a
 * horizontally scrolling child such as a ViewPager keeps the drag. The down event records the
 * start point and resets the flag. Move events compare the horizontal and vertical distance
 * against the touch slop, and up or cancel clears the flag. Vertical gestures are passed to the
 * normal refresh handling.
 */
package com.alrozo.housekeeper.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.alrozo.housekeeper.R;

/**
 * 继承SwipeRefreshLayout，重写onInterceptTouchEvent，解决与ViewPager滑动冲突
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private float startY;
    private float startX;
    // 记录viewPager是否拖拽的标记
    private boolean mIsVpDragger;
    /**
     * The platform minimum drag distance, scaled for the screen, that the horizontal distance must
     * exceed.
     */
    private final int mTouchSlop;

    public MySwipeRefreshLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Only this constructor sets the progress colour scheme; the one-argument constructor keeps
     * the default colours.
     */
    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.theme_blue, //刷新进度条颜色显示
                R.color.refresh_red,
                R.color.refresh_orange,
                R.color.refresh_green);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction without masking means secondary pointer events fall into default and reach
        // super unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY(); //获取手指按下点的坐标
                startX = ev.getX();
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsVpDragger) {
                    float endY = ev.getY();//手指移动时的坐标
                    float endX = ev.getX();
                    float distanceX = Math.abs(endX - startX);  //x轴移动的距离
                    float distanceY = Math.abs(endY - startY); //y轴移动的距离
                    // Example with slop 16: a move of 30px across and 10px down marks the gesture
                    // horizontal, so this layout stops intercepting it.
                    if ((distanceX > mTouchSlop) && (distanceX > distanceY)) {
                        mIsVpDragger = true;
                        return false;
                    }
                    // Small or mostly vertical moves fall through to super, which may start a
                    // refresh.
                    break;
                } else {
                    // Once marked horizontal, every later move in the same gesture is left to the
                    // child until up or cancel.
                    return false;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;// 初始化标记
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 用于控制刷新进度条开关
     */
    public void showRefresh(final boolean isRefresh) {
        // View.post runs setRefreshing on the UI thread's queue, so callers need not be on that
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(isRefresh);
            }
        });
    }
}

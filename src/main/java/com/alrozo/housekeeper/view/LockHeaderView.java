/*
 * A pull-to-refresh UI handler for PtrFrameLayout that shows refresh state text in one label
 * inflated from the lock layout. When footFlag is set by the two-argument constructor, every label
 * this handler writes is one blank space. Otherwise onUIPositionChange switches between a pull
 * label and a release label depending on whether the pull has crossed the frame's refresh offset.
 * Begin and complete set their own labels regardless of footFlag.
 */
package com.alrozo.housekeeper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrozo.housekeeper.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class LockHeaderView extends FrameLayout implements PtrUIHandler {

    private View view;
    private TextView loadTV;

    public LockHeaderView(Context context) {
        super(context);
        init();
    }

    public LockHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 标记该头部是作为尾部使用
    private boolean footFlag = false;

    /**
     * The only constructor that can set footFlag; the others leave it false.
     */
    public LockHeaderView(Context context, boolean isFooter) {
        super(context);
        footFlag = isFooter;
        init();
    }

    private void init() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_header_lock, this, false);
        addView(view);
        loadTV = (TextView) view.findViewById(R.id.tv_loading);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Both branches set the same blank label, so prepare clears the text in either mode.
        if (footFlag) {
            loadTV.setText(" ");
        } else {
            loadTV.setText(" ");
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        loadTV.setText("\u52a0\u8f7d\u4e2d...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        loadTV.setText("\u91ca\u653e\u5237\u65b0");
    }

    /**
     * Refreshed on every position callback; only mOffsetToRefresh and currentPos are compared.
     */
    private int mOffsetToRefresh = 0;
    private int currentPos = 0;
    private int lastPos = 0;

    /**
     * Example with offset 100: below it, in prepare status, the header shows the pull label; above
     * it, and only while still touched, it shows the release label; at exactly 100 the label is
     * unchanged.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                   PtrIndicator ptrIndicator) {
        mOffsetToRefresh = frame.getOffsetToRefresh();
        currentPos = ptrIndicator.getCurrentPosY();
        lastPos = ptrIndicator.getLastPosY();
        if (currentPos < mOffsetToRefresh) {
            if (status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                if (footFlag) {
                    loadTV.setText(" ");
                } else {
                    loadTV.setText("\u4e0b\u62c9\u5237\u65b0");
                }
            }
        } else if (currentPos > mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                if (footFlag) {
                    loadTV.setText(" ");
                } else {
                    loadTV.setText("\u91ca\u653e\u5237\u65b0");
                }
            }
        }
    }
}

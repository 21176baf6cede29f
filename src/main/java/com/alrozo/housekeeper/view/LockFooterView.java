/*
 * A pull-to-refresh UI handler for PtrFrameLayout that inflates the same lock layout as
 * LockHeaderView and drives a single label TextView. PtrFrameLayout calls the refresh lifecycle
 * callbacks and onUIPositionChange as the list is pulled. Prepare and begin both set the same
 * label, completion blanks it to one space, and the position callback sets another label while the
 * status is prepare.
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

public class LockFooterView extends FrameLayout implements PtrUIHandler {

    private View view;
    private TextView loadTV;

    public LockFooterView(Context context) {
        super(context);
        init();
    }

    public LockFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 标记该头部是作为尾部使用
    private boolean footFlag = false;

    /**
     * Stores isFooter in footFlag; none of the callbacks here reads it.
     */
    public LockFooterView(Context context, boolean isFooter) {
        super(context);
        footFlag = isFooter;
        init();
    }

    private void init() {
        // Inflated with attachToRoot false and then added, so the layout's root params are parsed
        // against this FrameLayout before it is attached.
        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_header_lock, this, false);
        addView(view);
        loadTV = (TextView) view.findViewById(R.id.tv_loading);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        loadTV.setText("\u52a0\u8f7d\u66f4\u8fc7");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        loadTV.setText("\u52a0\u8f7d\u66f4\u8fc7");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Uses one space instead of empty text to blank the label.
        loadTV.setText(" ");
    }

    /**
     * Refreshed on every position callback from the frame and the indicator.
     */
    private int mOffsetToRefresh = 0;
    private int currentPos = 0;
    private int lastPos = 0;

    /**
     * Example with a refresh offset of 100: at 60 in prepare status the label is set at once; at
     * 140 it is set only while the finger is still down; at exactly 100 neither branch runs.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                   PtrIndicator ptrIndicator) {
        mOffsetToRefresh = frame.getOffsetToRefresh();
        currentPos = ptrIndicator.getCurrentPosY();
        lastPos = ptrIndicator.getLastPosY();
        if (currentPos < mOffsetToRefresh) {
            if (status == PtrFrameLayout.PTR_STATUS_PREPARE) loadTV.setText("\u6b63\u5728\u52a0\u8f7d...");
        } else if (currentPos > mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                loadTV.setText("\u6b63\u5728\u52a0\u8f7d...");
            }
        }
    }
}

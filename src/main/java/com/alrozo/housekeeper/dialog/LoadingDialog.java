package com.alrozo.housekeeper.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseDialog;

/**
 * @Description: 请求网络或加载页面时的等待dialog
 */
public class LoadingDialog extends BaseDialog {

    private TextView tv_loading;

    public LoadingDialog(Context mContext) {
        super(mContext, R.layout.dlg_loading);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_loading = $(R.id.tv_loading);
        // Back closes it; taps outside never do (BaseDialog).
        setCancelable(true);
    }

    /**
     * Shows only the spinner.
     */
    public void showDialog() {
        showDialog(null);
    }

    /**
     * A null or empty text hides the text line. Calling it while showing only swaps the text. It
     * does nothing once the owning activity is finishing, since its window is going away.
     */
    public void showDialog(String text) {
        if (TextUtils.isEmpty(text)) {
            tv_loading.setVisibility(View.GONE);
        } else {
            tv_loading.setText(text);
            tv_loading.setVisibility(View.VISIBLE);
        }
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (!isShowing()) {
            show();
        }
    }
}

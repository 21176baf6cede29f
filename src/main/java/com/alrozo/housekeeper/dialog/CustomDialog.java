/*
 * A message dialog with confirm and cancel buttons. The nested Builder creates it, fills in the
 * message and hands over the callback. Each button reports its choice to the DlgCallback, then
 * closes the dialog before BaseDialog's own onClick runs.
 */
package com.alrozo.housekeeper.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseDialog;
import com.alrozo.housekeeper.interfaces.DlgCallback;

/**
 * @Description: 带消息和取消/确定的dialog, 由Builder创建
 */
public class CustomDialog extends BaseDialog {

    private TextView tv_content, tv_sure, tv_cancel;
    private DlgCallback dlgCallback;

    public CustomDialog(Context mContext) {
        super(mContext, R.layout.dlg_custom);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_content = $(R.id.tv_content);
        tv_sure = $(R.id.tv_sure);
        tv_cancel = $(R.id.tv_cancel);
        // Only these two buttons route their clicks to onClick below.
        registerOnClickListener(this, tv_sure, tv_cancel);
        // Closing with the back key reaches no button, so no callback is called.
        setCancelable(true);
    }

    /**
     * Either button reports to the callback (true for confirm, false for cancel) and closes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // Without a callback the dialog still closes.
                if (dlgCallback != null) {
                    dlgCallback.callback(true);
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                if (dlgCallback != null) {
                    dlgCallback.callback(false);
                }
                dismiss();
                break;
            default:
                break;
        }
        // BaseDialog's onClick runs for every click, after the switch.
        super.onClick(v);
    }

    /**
     * Collects the message and callback; createDialog builds the dialog, which the caller shows.
     */
    public static class Builder {
        private Context context;
        private String message;
        private DlgCallback dlgCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder callBack(DlgCallback dlgCallback) {
            this.dlgCallback = dlgCallback;
            return this;
        }

        public CustomDialog createDialog() {
            CustomDialog dialog = new CustomDialog(context);
            // A null or empty message leaves the text that the layout already holds.
            if (!TextUtils.isEmpty(message)) {
                // tv_content is read right after construction, so the views must already be found
                // by the time the constructor returns.
                dialog.tv_content.setText(message);
            }
            // Builder is nested, so it can set the private field directly.
            dialog.dlgCallback = dlgCallback;
            return dialog;
        }
    }
}

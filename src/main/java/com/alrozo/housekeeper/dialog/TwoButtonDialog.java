/*
 * Reuses the exit-account layout as a two-choice prompt whose buttons read allow and deny.
 * showDialog sets the message and an UpgradeCallBack. Allow reports true; deny reports false and
 * also dismisses.
 */
package com.alrozo.housekeeper.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseDialog;
import com.alrozo.housekeeper.interfaces.UpgradeCallBack;

/**
 * @Description:  两个选择的dialog
 */

public class TwoButtonDialog extends BaseDialog {

    private TextView tv_content, tv_sure, tv_cancel;

    private UpgradeCallBack upgradeCallBack;

    public TwoButtonDialog(Context mContext) {
        super(mContext, R.layout.dlg_exit_account);
    }

    @Override
    public void initViewAfterOnCreate() {

        tv_content = $(R.id.tv_content);
        tv_sure = $(R.id.tv_sure);
        tv_cancel = $(R.id.tv_cancel);
        // The labels are set here rather than in showDialog, so every prompt shows the same two
        // button texts.
        tv_sure.setText("允许");
        tv_cancel.setText("不允许");

        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }


    /**
     * 展示弹框
     */
    public void showDialog( String desc, UpgradeCallBack upgradeCallBack) {
        this.upgradeCallBack = upgradeCallBack;
        // A null or empty desc leaves the current text in place, so a reused dialog keeps its
        // previous message.
        if (!TextUtils.isEmpty(desc)) {
            tv_content.setText(desc);
        }
        setCancelable(true);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // Unlike the deny branch, this branch does not call dismiss itself.
                upgradeCallBack.callback(true);
                break;
            case R.id.tv_cancel:
                upgradeCallBack.callback(false);
                dismiss();
                break;
            default:
                break;
        }
        super.onClick(v);
    }


}

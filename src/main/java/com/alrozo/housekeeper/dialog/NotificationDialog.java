/*
 * Shows the notification layout as a cancelable two-choice dialog. The caller hands an
 * UpgradeCallBack to showDialog; the open button then reports true and the close icon reports
 * false, and either choice dismisses the dialog.
 */
package com.alrozo.housekeeper.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseDialog;
import com.alrozo.housekeeper.interfaces.UpgradeCallBack;

public class NotificationDialog extends BaseDialog {

    private UpgradeCallBack upgradeCallBack;
    private Button btn_open;
    private ImageView iv_close;

    public NotificationDialog(Context mContext) {
        super(mContext, R.layout.dlg_notification);
    }

    @Override
    public void initViewAfterOnCreate() {

        btn_open = $(R.id.btn_open);
        iv_close = $(R.id.iv_close);

        btn_open.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }


    /**
     * Store the callback before show(), because onClick calls it without a null check.
     */
    public void showDialog( UpgradeCallBack upgradeCallBack) {
        this.upgradeCallBack = upgradeCallBack;
        setCancelable(true);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                upgradeCallBack.callback(false);
                dismiss();
                break;
            case R.id.btn_open:
                upgradeCallBack.callback(true);
                dismiss();
                break;
            default:
                break;
        }
        // Runs for every click, after the dismiss in the matched branches.
        super.onClick(v);
    }

}

/*
 * Shows a temporary password passed to showDialog and reports true to the given callback when
 * confirm is tapped, without closing itself.
 */
package com.alrozo.housekeeper.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseDialog;
import com.alrozo.housekeeper.interfaces.UpgradeCallBack;

/**
 * @Description: 展示临时密码的dialog
 */
public class LockPasswordDialog extends BaseDialog {

    private TextView tv_password, tv_sure;
    /**
     * Overwritten on each showDialog call.
     */
    private UpgradeCallBack upgradeCallBack;

    public LockPasswordDialog(Context mContext) {
        super(mContext, R.layout.dlg_lock_password);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_password = $(R.id.tv_password);
        tv_sure = $(R.id.tv_sure);
        registerOnClickListener(this, tv_sure);
    }

    /**
     * Shows the one-time password; the confirm button reports true and the caller closes it.
     */
    public void showDialog(String password, UpgradeCallBack upgradeCallBack) {
        this.upgradeCallBack = upgradeCallBack;
        // Set before show, so the dialog opens with the password already in place; a null password
        // shows an empty field.
        tv_password.setText(password);
        setCancelable(true);
        show();
    }

    @Override
    public void onClick(View v) {
        // Confirm doesn't dismiss the dialog; the callback has to close it.
        if (v.getId() == R.id.tv_sure && upgradeCallBack != null) {
            upgradeCallBack.callback(true);
        }
        super.onClick(v);
    }
}

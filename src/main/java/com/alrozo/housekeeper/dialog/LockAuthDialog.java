/*
 * Shows a success message whose confirm button only closes it; no callback is involved.
 */
package com.alrozo.housekeeper.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseDialog;

/**
 * @Description: 授权钥匙成功的dialog
 */
public class LockAuthDialog extends BaseDialog {

    private TextView tv_sure;

    public LockAuthDialog(Context mContext) {
        super(mContext, R.layout.dlg_lock_auth);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_sure = $(R.id.tv_sure);
        registerOnClickListener(this, tv_sure);
    }

    public void showDialog() {
        // Set on every show, so the back key can close the dialog.
        setCancelable(true);
        show();
    }

    /**
     * The confirm button just closes it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sure) {
            dismiss();
        }
        // BaseDialog's onClick still runs after the dismiss.
        super.onClick(v);
    }
}

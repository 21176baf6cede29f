/*
 * Shows a success message and, on confirm, reports true to the UpgradeCallBack given to
 * showDialog. It doesn't close itself on confirm, so the callback or the back key has to dismiss
 * it.
 */
package com.alrozo.housekeeper.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseDialog;
import com.alrozo.housekeeper.interfaces.UpgradeCallBack;

/**
 * @Description: 钥匙冻结成功的dialog
 */
public class LockFrozenDialog extends BaseDialog {

    private TextView tv_sure;
    /**
     * Replaced on each showDialog call; while it is null, confirm does nothing here.
     */
    private UpgradeCallBack upgradeCallBack;

    public LockFrozenDialog(Context mContext) {
        super(mContext, R.layout.dlg_lock_frozen);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_sure = $(R.id.tv_sure);
        registerOnClickListener(this, tv_sure);
    }

    /**
     * The confirm button reports true and the caller closes it.
     */
    public void showDialog(UpgradeCallBack upgradeCallBack) {
        this.upgradeCallBack = upgradeCallBack;
        setCancelable(true);
        show();
    }

    @Override
    public void onClick(View v) {
        // Without a callback, the confirm button leaves the dialog open.
        if (v.getId() == R.id.tv_sure && upgradeCallBack != null) {
            upgradeCallBack.callback(true);
        }
        super.onClick(v);
    }
}

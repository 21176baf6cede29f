package com.alrozo.housekeeper.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseDialog;
import com.alrozo.housekeeper.interfaces.UpgradeCallBack;

/**
 * @Description: 确认/取消的dialog(退出登录、冻结、删除钥匙、离开未保存的页面)
 */
public class ExitAccountDialog extends BaseDialog {

    private TextView tv_content, tv_sure, tv_cancel;

    private UpgradeCallBack upgradeCallBack;

    public ExitAccountDialog(Context mContext) {
        super(mContext, R.layout.dlg_exit_account);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_content = (TextView) $(R.id.tv_content);
        tv_sure = (TextView) $(R.id.tv_sure);
        tv_cancel = (TextView) $(R.id.tv_cancel);
        // The layout's own labels are kept.
        registerOnClickListener(this, tv_sure, tv_cancel);
    }

    /**
     * A null or empty desc keeps the text already in tv_content.
     */
    public void showDialog(String desc, UpgradeCallBack upgradeCallBack) {
        this.upgradeCallBack = upgradeCallBack;
        if (!TextUtils.isEmpty(desc)) {
            tv_content.setText(desc);
        }
        setCancelable(true);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm reports true and leaves closing to the callback; cancel reports false and
            // closes.
            case R.id.tv_sure:
                if (upgradeCallBack != null) {
                    upgradeCallBack.callback(true);
                }
                break;
            case R.id.tv_cancel:
                if (upgradeCallBack != null) {
                    upgradeCallBack.callback(false);
                }
                dismiss();
                break;
            default:
                break;
        }
        super.onClick(v);
    }
}

/*
 * Reuses TwoButtonDialog and only sets the labels of its two buttons after the parent's setup.
 */
package com.alrozo.housekeeper.dialog;

import android.content.Context;

import com.alrozo.housekeeper.R;

/**
 * @Description: 确认/取消的dialog(退出登录、冻结、删除钥匙、离开未保存的页面): TwoButtonDialog with
 * the confirm and cancel labels.
 */
public class ExitAccountDialog extends TwoButtonDialog {

    public ExitAccountDialog(Context mContext) {
        super(mContext);
    }

    @Override
    public void initViewAfterOnCreate() {
        // The parent's setup runs first, before the two labels are set.
        super.initViewAfterOnCreate();
        $TV(R.id.tv_sure).setText("确定");
        $TV(R.id.tv_cancel).setText("取消");
    }
}

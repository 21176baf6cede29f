/*
 * Binds one row per key holder of a lock, showing status, name, phone, start and end dates, and a
 * toggle label whose text depends on the status. When the adapter is built for selection with a
 * callback, three controls report the row's bean with an action code: 1 from the temp text, 2 from
 * the toggle label and 3 from the close icon. Otherwise the row only displays data.
 */
package com.alrozo.housekeeper.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseRecyleAdapter;
import com.alrozo.housekeeper.interfaces.LockClickCallback;
import com.alrozo.housekeeper.main.bean.LockUserBean;
import com.alrozo.housekeeper.view.TViewHolder;

import java.util.ArrayList;

public class LockUserAdapter extends BaseRecyleAdapter<LockUserBean> {

    private boolean forSelect;
    private LockClickCallback<LockUserBean> callback;

    @Override
    public void fillData(TViewHolder holder, final int position) {
        final LockUserBean bean = (LockUserBean) this.list.get(position);
        // An empty status string clears the label, so a reused row shows no other user's status.
        if (!TextUtils.isEmpty(bean.getKeyStatusString())){
            holder.setText(R.id.tv_item_lock_status,bean.getKeyStatusString());
        } else {
            holder.setText(R.id.tv_item_lock_status, "");
        }
        holder.setText(R.id.tv_item_lock_name,bean.getName());
        holder.setText(R.id.tv_item_lock_phone,bean.getMobile());
        holder.setText(R.id.tv_item_lock_date_start,bean.getStartDate());
        holder.setText(R.id.tv_item_lock_date_end,bean.getEndDate());

        // 冻结钥匙
        TextView tv_frozen = holder.$TV(R.id.tv_item_lock_frozen);
        // A status containing "有效" offers freezing; any other status, including an empty one,
        // offers activation.
        if (!TextUtils.isEmpty(bean.getKeyStatusString()) && bean.getKeyStatusString().contains("有效")){
            tv_frozen.setText("冻结钥匙");
        }else {
            tv_frozen.setText("激活钥匙");
        }

        if (forSelect && callback != null) {
            // 设置临时密码
            TextView tv_temp = holder.$TV(R.id.tv_item_lock_temp);
            // 删除钥匙
            ImageView iv_delete = holder.$IV(R.id.iv_close);

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is captured for this row, so each control reports the user at its
                    // own position together with its fixed code.
                    callback.callback(bean,3);
                }
            });

            tv_frozen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    callback.callback(bean,2);
                }
            });
            tv_temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.callback(bean,1);
                }
            });
        }

    }

    /**
     * Uses the item_lock_detail layout; forSelect and callback together decide whether the action
     * controls get listeners.
     */
    public LockUserAdapter(Context mContext, ArrayList<LockUserBean> list, LockClickCallback<LockUserBean> callback, boolean forSelect) {
        super(mContext, R.layout.item_lock_detail, list);
        this.forSelect = forSelect;
        this.callback = callback;
    }
}

/*
 * Binds the filter options shown above the lock list. Each row shows a title, and an option whose
 * tag is 1 gets orange text and a visible underline, while all others are gray with the line
 * hidden. When the adapter is built for selection with a callback, a click on the title reports
 * the row position.
 */
package com.alrozo.housekeeper.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseRecyleAdapter;
import com.alrozo.housekeeper.interfaces.ItemSelectCallback;
import com.alrozo.housekeeper.main.bean.LockSelectBean;
import com.alrozo.housekeeper.view.TViewHolder;

import java.util.ArrayList;

/**
 * 锁 上面的筛选条件条目 适配器
 */
public class LockSelectAdapter extends BaseRecyleAdapter<LockSelectBean> {

    private boolean forSelect;
    private ItemSelectCallback callback;

    @Override
    public void fillData(TViewHolder holder, final int position) {
        final LockSelectBean bean = (LockSelectBean) this.list.get(position);
        holder.setText(R.id.tv_item_title,bean.getTitle());

        final TextView tv = holder.$TV(R.id.tv_item_title);
        View view_line = holder.$V(R.id.view_item_line);

        // Only tag 1 counts as selected; INVISIBLE keeps the line's space, so both states take the
        // same room.
        if (1 == bean.getTag()){
            tv.setTextColor(Color.parseColor("#FB7216"));
            view_line.setVisibility(View.VISIBLE);
        }else {
            tv.setTextColor(Color.parseColor("#323232"));
            view_line.setVisibility(View.INVISIBLE);
        }

        if (forSelect && callback != null) {
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The callback gets the position rather than the bean, so the receiver has to
                    // look the entry up in its own list.
                    callback.callback(position);
                }
            });
        }

    }

    public LockSelectAdapter(Context mContext, ArrayList<LockSelectBean> list, ItemSelectCallback callback, boolean forSelect) {
        super(mContext, R.layout.item_select, list);
        this.forSelect = forSelect;
        this.callback = callback;
    }
}

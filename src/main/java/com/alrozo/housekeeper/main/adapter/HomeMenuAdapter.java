package com.alrozo.housekeeper.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseRecyleAdapter;
import com.alrozo.housekeeper.interfaces.ItemClickCallback;
import com.alrozo.housekeeper.main.bean.HomeMenuBean;
import com.alrozo.housekeeper.view.TViewHolder;

import java.util.ArrayList;

/**
 * 主页面 各模块适配器
 * 所有模块Item 行为以及数据填充
 * HomeMenuAdapter 对应的填充表单xml布局中
 *  RelativeLayout 的 android:id=layout_item,
 *  其中显示模块图标的ImageView的 android:id=iv_item_home_menu，显示模块名字的TextView的 android:id=tv_item_home_menu
 *
 *  模块间线的Id 是  竖线:view_line_vertical 横线：view_line_horizontal
 */
public class HomeMenuAdapter extends BaseRecyleAdapter<HomeMenuBean> {

    //setOnClickListener 接口，与Activity/Fragment 交互
    private ItemClickCallback<HomeMenuBean> itemClickCallback;

    //控制此Adapter是否响应点击事件
    private boolean forSelect;

    /**
     * The adapter lays its items out as a three-column grid. Item clicks are wired only when
     * forSelect is true and the callback is non-null.
     */
    public HomeMenuAdapter(Context mContext, ArrayList<HomeMenuBean> list, ItemClickCallback<HomeMenuBean> itemClicckCallbak, boolean forSelect) {
        super(mContext, R.layout.item_home_menu, list);
        this.forSelect = forSelect;
        this.itemClickCallback = itemClicckCallbak;
    }

    @Override
    public void fillData(TViewHolder holder, final int position) {
        // 填充数据区域
        final HomeMenuBean bean = list.get(position);
        String name = bean.getTitle();
        if (!TextUtils.isEmpty(name))
            holder.setText(R.id.tv_item_home_menu, bean.getTitle());
        if (!TextUtils.isEmpty(bean.getIconUrl()))
            holder.setImageView(R.id.iv_item_home_menu, bean.getIconUrl(), R.drawable.ic_home_entire);
        else
            holder.setImageView(R.id.iv_item_home_menu, R.drawable.ic_home_entire);

        //根据布件对应Position 处理模块间隔线
        View ver = holder.$V(R.id.view_line_vertical);// 表格竖线
        View hor = holder.$V(R.id.view_line_horizontal);// 表格横线

        // lastRowFull is 1 when the count is a multiple of 3, so the last full row also loses its
        // bottom line. With 7 items, positions 0–5 get a horizontal line and position 6 does not.
        // With 9 items, positions 0–5 do and 6–8 do not.
        int lastRowFull = 0;
        if (list.size() % 3 == 0){
            lastRowFull = 1;
        }
        if (position < (list.size()/3 - lastRowFull) * 3)
            hor.setVisibility(View.VISIBLE);
        else
            hor.setVisibility(View.INVISIBLE);
        // The third column (position % 3 == 2) has no right-hand line. Both visibilities are
        // always set because recycled rows keep their old state.
        if (position % 3 == 2) ver.setVisibility(View.INVISIBLE);
        else ver.setVisibility(View.VISIBLE);

        //Item 点击事件
        if (forSelect && itemClickCallback != null) {
            RelativeLayout layout = holder.$(R.id.layout_item);
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    itemClickCallback.callback(bean);
                }
            });
        }
    }

}

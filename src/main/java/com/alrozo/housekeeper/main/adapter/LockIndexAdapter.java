/*
 * Fills each lock row: it joins the address parts, lists the user names, shows brand, key status
 * and type, and turns the battery percentage string into a level icon, a text color and a vertical
 * offset. Each fillData call works from one LockIndexBean and writes every field again for that
 * position. A long press on the address copies the shown text to the clipboard. When the adapter
 * is built for selection, a click on the row passes its bean to the callback.
 */
package com.alrozo.housekeeper.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseRecyleAdapter;
import com.alrozo.housekeeper.interfaces.ItemClickCallback;
import com.alrozo.housekeeper.main.bean.LockIndexBean;
import com.alrozo.housekeeper.util.DeviceUtil;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.view.TViewHolder;

import java.util.ArrayList;

/**
 * 锁 适配器
 * RelativeLayout android:id="@+id/layout_item"
 * 用来显示地址的TextView android:id= "@+id/tv_item_lock_address"
 * 用来显示用户的TextView android:id="@+id/tv_item_lock_name"
 * 用来显示品牌的TextView android:id= "@+id/tv_item_lock_brand"
 * 用来显示状态的TextView android:id= "@+id/tv_item_lock_status"
 * 用来显示电量的TextView android:id="@+id/tv_item_lock_battery"
 * 用来显示类型的 android:id= "@+id/tv_item_lock_type"
 *
 * 电量:
 * textView: tv_item_lock_battery, tv_lock_battery_desc
 * ImageView: iv_item_lock_battery
 */
public class LockIndexAdapter extends BaseRecyleAdapter<LockIndexBean> {

    /**
     * Receives the bound bean when a row is clicked; when null, no click listener is set.
     */
    private ItemClickCallback<LockIndexBean> itemClickCallback;

    /**
     * A row click listener is attached only when this is true and the callback is non-null.
     */
    private boolean forSelect;

    /**
     * Binds rows to the item_lock_index layout and hands the context and list to the base adapter.
     */
    public LockIndexAdapter(Context mContext, ArrayList<LockIndexBean> list,ItemClickCallback<LockIndexBean> itemClickCallback,boolean forSelect) {
        super(mContext, R.layout.item_lock_index, list);
        this.forSelect = forSelect;
        this.itemClickCallback = itemClickCallback;
    }

    @Override
    public void fillData(TViewHolder holder, int position) {
        final LockIndexBean bean = (LockIndexBean) list.get(position);

        // 地址显示
        StringBuilder sb = new StringBuilder();
        // Parts that are empty or hold the literal text "null" are skipped, and every part except
        // the suite number is followed by a space. For example, community "A", building "3", unit
        // "null" and suite "101" give "A 3 101"; without a suite the text ends in a space.
        if (!TextUtils.isEmpty(bean.getCommunity()) && !bean.getCommunity().equals("null")){
            sb.append(bean.getCommunity() + " ");
        }
        if (!TextUtils.isEmpty(bean.getBuilding()) && !bean.getBuilding().equals("null")){
            sb.append(bean.getBuilding() + " ");
        }
        if (!TextUtils.isEmpty(bean.getUnit()) && !bean.getUnit().equals("null")){
            sb.append(bean.getUnit() + " ");
        }
        if (!TextUtils.isEmpty(bean.getSuiteNum()) && !bean.getSuiteNum().equals("null")){
            sb.append(bean.getSuiteNum());
        }

        holder.setText(R.id.tv_item_lock_address, sb.toString());

        // 用户名显示
        if (bean.getUserName() != null && bean.getUserName().size()>0){
            // The builder still holds the address, so it is cleared before reuse. Names are joined
            // with "、" and entries equal to "null" are dropped, so ["Li", "null", "Wang"] gives
            // "Li、Wang", and a list of only "null" entries leaves the label empty.
            sb.delete(0,sb.length());
            int size = bean.getUserName().size();
            for (int i=0;i<size;i++){
                if (!bean.getUserName().get(i).equals("null")){
                    if (sb.length() == 0){
                        sb.append(bean.getUserName().get(i));
                    }else {
                        sb.append("、" + bean.getUserName().get(i));
                    }
                }
            }
            holder.setText(R.id.tv_item_lock_name, sb.toString());
        }else {
            holder.setText(R.id.tv_item_lock_name, "暂无");
        }
        // 品牌
        holder.setText(R.id.tv_item_lock_brand, bean.getBrandStr());
        // 状态
        holder.setText(R.id.tv_item_lock_status, bean.getKeyStatusStr());

        // 电量
        if (!TextUtils.isEmpty(bean.getBatteryPercent()) && bean.getBatteryPercent().contains("%")){
            // A value without a percent sign counts as unknown, so "80" shows the unknown text
            // while "80%" is shown as given.
            holder.setText(R.id.tv_item_lock_battery, bean.getBatteryPercent());
        }else {
            holder.setText(R.id.tv_item_lock_battery, "未知");
        }

        // 类型
        if (bean.getType() == 0){
            // Only type 0 is shown as a gate; any other value, including a negative one, is shown
            // as a room.
            holder.setText(R.id.tv_item_lock_type, "大门");
        }else {
            holder.setText(R.id.tv_item_lock_type, "房间");

        }

        // New params start with all margins at zero, and only the top margin is set below, as dp
        // times screen density; 24 dp at density 2.0 becomes 48 px. Lower charge moves the text
        // further down.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 获取屏幕密度（乘以密度以实现dp与px之间的转换）
        float density = DeviceUtil.getScreenDensity(mContext);
        // 电量显示
        TextView tv_battery = holder.$TV(R.id.tv_item_lock_battery);
        ImageView iv_battery = holder.$IV(R.id.iv_item_lock_battery);
        TextView tv_desc = holder.$TV(R.id.tv_lock_battery_desc);
        // This is the same test as for the battery text above, so a missing percentage falls back
        // to the empty icon at the largest offset.
        if (TextUtils.isEmpty(bean.getBatteryPercent()) || !bean.getBatteryPercent().contains("%")){
            tv_battery.setVisibility(View.VISIBLE);
            iv_battery.setVisibility(View.VISIBLE);
            tv_desc.setVisibility(View.VISIBLE);
            // 默认显示电量为空
            layoutParams.setMargins(0, (int) (66 * density), 0, 0);
            holder.$TV(R.id.tv_item_lock_battery).setTextColor(Color.parseColor("#00AA00"));
            holder.setImageView(R.id.iv_item_lock_battery, R.drawable.ic_battery_0);
            holder.$TV(R.id.tv_item_lock_battery).setLayoutParams(layoutParams);
        }else {
            tv_battery.setVisibility(View.VISIBLE);
            iv_battery.setVisibility(View.VISIBLE);
            tv_desc.setVisibility(View.VISIBLE);
            // 电量显示
            String str = bean.getBatteryPercent();
            // The percent sign is stripped before parsing; if the rest is not an integer, the
            // exception is logged and electric stays 0, so the row shows the empty icon.
            str = str.replace("%","");
            int electric = 0;
            try {
                electric = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // 根据电量判断显示状态
            if (75 < electric){
                layoutParams.setMargins(0, (int) (24 * density), 0, 0);
                holder.$TV(R.id.tv_item_lock_battery).setTextColor(Color.parseColor("#00AA00"));
                holder.setImageView(R.id.iv_item_lock_battery, R.drawable.ic_battery_4);
            }else if (50 < electric){
                layoutParams.setMargins(0, (int) (36 * density), 0, 0);
                holder.$TV(R.id.tv_item_lock_battery).setTextColor(Color.parseColor("#00AA00"));
                holder.setImageView(R.id.iv_item_lock_battery, R.drawable.ic_battery_3);
            }else if (25 < electric){
                layoutParams.setMargins(0, (int) (48 * density), 0, 0);
                holder.$TV(R.id.tv_item_lock_battery).setTextColor(Color.parseColor("#00AA00"));
                holder.setImageView(R.id.iv_item_lock_battery, R.drawable.ic_battery_2);
            }else if (electric > 0){
                layoutParams.setMargins(0, (int) (66 * density), 0, 0);
                holder.$TV(R.id.tv_item_lock_battery).setTextColor(Color.parseColor("#D20001"));
                holder.setImageView(R.id.iv_item_lock_battery, R.drawable.ic_battery_1);
            }else if (electric == 0){
                layoutParams.setMargins(0, (int) (66 * density), 0, 0);
                holder.$TV(R.id.tv_item_lock_battery).setTextColor(Color.parseColor("#00AA00"));
                holder.setImageView(R.id.iv_item_lock_battery, R.drawable.ic_battery_0);
            }

            // 按电量调整文字位置
            holder.$TV(R.id.tv_item_lock_battery).setLayoutParams(layoutParams);
        }

        // 长按复制地址功能
        final TextView tv_address = holder.$(R.id.tv_item_lock_address);
        tv_address.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                //将tv中的内容复制到剪贴板上
                cm.setText(tv_address.getText());
                //并提示用户复制成功
                WeToast.showToast("地址已复制");
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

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

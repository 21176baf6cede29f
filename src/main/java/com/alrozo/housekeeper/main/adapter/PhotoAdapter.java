/*
 * Shows each PhotoInfo as an image loaded from its photo path, passing a default photo drawable
 * along with the path; rows get no click handling.
 */
package com.alrozo.housekeeper.main.adapter;

import android.content.Context;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseRecyleAdapter;
import com.alrozo.housekeeper.view.TViewHolder;

import java.util.ArrayList;

public class PhotoAdapter extends BaseRecyleAdapter<PhotoInfo> {

    @Override
    public void fillData(TViewHolder holder, int position) {
        holder.setImageView(R.id.iv_item_photo,list.get(position).getPhotoPath(),R.drawable.ic_gf_default_photo);
    }

    public PhotoAdapter(Context mContext, ArrayList<PhotoInfo> list) {
        super(mContext, R.layout.item_photo, list);
    }
}

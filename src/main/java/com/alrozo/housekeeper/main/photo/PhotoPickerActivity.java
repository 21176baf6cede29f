/*
 * Lets the user pick several images through GalleryFinal, shows them in a four-column grid, and
 * posts each chosen file to the upload endpoint when the confirm button is tapped. The take button
 * opens multi-select with mOnHanlderResultCallback, which appends the picked PhotoInfo items to
 * list and refreshes the adapter. The adapter shares that same list, and upload() later walks it.
 * Each file is sent as its own POST, and on success the returned ossUrl is only written to the
 * log.
 */
package com.alrozo.housekeeper.main.photo;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseActivity;
import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.main.adapter.PhotoAdapter;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.util.AlrozoLog;
import com.alrozo.housekeeper.view.MyRecyclerView;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述:图片选择
 */

public class PhotoPickerActivity extends BaseActivity {

    private MyRecyclerView rv_photo;
    private TextView tv_take;
    private TextView tv_sure;

    private PhotoAdapter adapter;

    private final int REQUEST_CODE_CAMERA = 1000;                //选择本地,拍照裁剪
    private final int REQUEST_CODE_GALLERY = 1001;              //选择本地再裁剪
    private final int REQUEST_CODE_CROP = 1002;                 //开始裁剪
    private final int REQUEST_CODE_EDIT = 1003;                 //编辑图片

    /**
     * Shared by the adapter and upload(), so anything the pick callback adds here shows in the
     * grid and is sent on confirm.
     */
    private ArrayList<PhotoInfo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_photo_picker);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        rv_photo = $(R.id.rv_photo);
        tv_take = $(R.id.tv_take_photo);
        tv_sure = $(R.id.tv_sure);
        registerOnClickListener(this, tv_take, tv_sure);
    }

    /**
     * 批量上传图片
     */
    private void upload() {
        // An empty selection gives only a toast; otherwise there is one request per photo, so
        // three picked images make three separate POSTs.
        int size = list.size();
        if (size == 0) {
            WeToast.showToast("请选择图片");
        } else {
            for (int i = 0; i < size; i++) {
                uploadImage(list.get(i).getPhotoPath());
            }
        }
    }


    /**
     * 图片上传
     */
    private void uploadImage(String photoPath) {
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }
        // params is cleared before each file so that each request carries only the single "image"
        // entry set here.
        params.clear();
        File file = new File(photoPath);
        params.put("image", file);

        requestData("upload/uploadImage", "正在上传数据...", new TRequestRawCallBack() {
            @Override
            public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                // An errorCode of 0 counts as success; any other value falls to the branch that
                // shows the server's errorMsg, if it has one.
                int errorCode = jData.optInt("errorCode");
                AlrozoLog.info(jData.toString());
                if (errorCode == 0) {
                    if (null != jData) {
                        JSONObject data = jData.optJSONObject("data");
                        if (null != data) {
                            String ossUrl = data.optString("ossUrl");
                            if (!TextUtils.isEmpty(ossUrl)) {
                                AlrozoLog.info(ossUrl);

                            }
                        }
                    }
                } else {//错误处理
                    String errorMsg = jData.optString("errorMsg");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        WeToast.showToast(errorMsg);
                    }
                }
            }
        }, RequestMethod.POST);
    }

    @Override
    public void initDataAfterOnCreate() {
        backWithTitle("选择图片");
        getLeftTV().setText("");
        // The adapter holds the same list instance, which is why notifyDataSetChanged after addAll
        // is enough to show new picks.
        adapter = new PhotoAdapter(this, list);
        rv_photo.setAdapter(adapter);
        rv_photo.setLayoutManager(new GridLayoutManager(this, 4));
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps on a view are dropped before any action runs.
        if (Utils.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_take_photo:
                // Multi-select uses the app-wide function config, and results come back through
                // mOnHanlderResultCallback rather than through onActivityResult.
                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, WeApplication.getFunctionConfig(), mOnHanlderResultCallback);
                break;
            case R.id.tv_sure:
                upload();
                break;
            case R.id.tv_left:
                AnimUtils.toRightAnim(mContext);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back press goes through the same animation call as the left title button instead of
        // super.onBackPressed.
        AnimUtils.toRightAnim(mContext);
    }

    //回调
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {

            if (resultList != null) {
                // Results are appended, so opening the picker twice adds to the earlier picks and
                // does not replace them; a null result changes nothing.
                list.addAll(resultList);

                adapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            WeToast.showToast(errorMsg);
        }
    };

}

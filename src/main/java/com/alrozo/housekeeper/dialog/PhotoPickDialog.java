/*
 * Presents a bottom-anchored sheet for choosing a photo source. showDialog stores two callbacks
 * and shows the sheet. Take photo reports true and pick photo reports false through
 * PhotoPickerCallBack, while cancel reports true through DlgCallback. Rapid repeat clicks are
 * filtered out, and any accepted click closes the sheet.
 */
package com.alrozo.housekeeper.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseDialog;
import com.alrozo.housekeeper.interfaces.DlgCallback;
import com.alrozo.housekeeper.interfaces.PhotoPickerCallBack;
import com.alrozo.housekeeper.util.Utils;

public class PhotoPickDialog extends BaseDialog {

    private TextView tv_take_photo, tv_pick_photo, tv_cancel;
    private PhotoPickerCallBack photoPickerCallBack;
    private DlgCallback dlgCallback;

    public PhotoPickDialog(Context mContext) {
        super(mContext, R.layout.dlg_photo_pick, true);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_take_photo = $(R.id.tv_take_photo);
        tv_pick_photo = $(R.id.tv_pick_photo);
        tv_cancel = $(R.id.tv_cancel);

        registerOnClickListener(this, tv_take_photo, tv_pick_photo, tv_cancel);
        setCanceledOnTouchOutside(true);

        // getWindow can return null, so gravity and the slide animation are set only when a window
        // exists.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.share_dialog_anim);
        }
    }

    public void showDialog(PhotoPickerCallBack photoPickerCallBack, DlgCallback dlgCallback){
        this.photoPickerCallBack = photoPickerCallBack;
        this.dlgCallback = dlgCallback;
        show();
    }

    @Override
    public void onClick(View v) {
        // A click that Utils.isFastClick judges too fast returns before any callback, and the
        // sheet stays open.
        if (Utils.isFastClick(v)){
            return;
        }
        switch (v.getId()){
            case R.id.tv_take_photo:
                photoPickerCallBack.callback(true);
                break;
            case R.id.tv_cancel:
                dlgCallback.callback(true);
                break;
            case R.id.tv_pick_photo:
                photoPickerCallBack.callback(false);
                break;
            default:
                break;
        }
        super.onClick(v);
        // Dismissal comes after the callbacks, so each callback runs while the sheet is still
        // showing.
        dismiss();
    }
}

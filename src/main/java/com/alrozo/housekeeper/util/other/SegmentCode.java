/*
 * Static helpers: a 3-column numeric keypad whose taps go to an InputCodeCallback, a retrying
 * lookup of the device's public IP stored in Global, and a confirm-then-save flow that fetches a
 * QR code image with Glide and writes it as a JPEG. The methods keep no state of their own; each
 * works only on its arguments.
 */
package com.alrozo.housekeeper.util.other;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseRecyleAdapter;
import com.alrozo.housekeeper.dialog.CustomDialog;
import com.alrozo.housekeeper.http.AsyncRequest;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.interfaces.DlgCallback;
import com.alrozo.housekeeper.interfaces.InputCodeCallback;
import com.alrozo.housekeeper.models.TextValueObj;
import com.alrozo.housekeeper.readwrite.SDCardManager;
import com.alrozo.housekeeper.util.Global;
import com.alrozo.housekeeper.util.ImageUtils;
import com.alrozo.housekeeper.util.SignUtils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.view.TViewHolder;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SegmentCode {

    public static void initKeyboard(RecyclerView recyclerView, InputCodeCallback inputCodeCallback,
                                    Context mContext) {
        // The list holds "1" to "12", but only positions 0 to 8 show their entry unchanged. The
        // switch below overrides the last three cells.
        ArrayList<String> list = new ArrayList<>();
        // 共 12 格，位置 9 为空白，10 为 0，11 为退格键
        for (int i = 1; i <= 12; i++) {
            list.add(String.valueOf(i));
        }
        recyclerView.setAdapter(new BaseRecyleAdapter<String>(mContext, R.layout.item_keyboard_cell, list) {
            @Override
            public void fillData(TViewHolder holder, final int position) {
                final String text = this.list.get(position);
                TextView tv_text = holder.$(R.id.tv_text);
                ImageView iv_back = holder.$(R.id.iv_back);

                tv_text.setText(text);

                // Visibility is reset on every bind because a recycled holder may come from
                // position 11, where the text is hidden and the back icon is shown.
                tv_text.setVisibility(View.VISIBLE);
                iv_back.setVisibility(View.GONE);
                switch (position) {
                    // Position 9 is an empty, disabled filler cell, so 0 sits under 8 in the
                    // 3-column grid.
                    case 9:
                        tv_text.setText("");
                        tv_text.setSelected(true);
                        tv_text.setEnabled(false);
                        break;
                    // Position 10 holds "11" in the list, so both its label and the reported value
                    // are forced to "0".
                    case 10:
                        tv_text.setText("0");
                        tv_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inputCodeCallback.itemClick(position, "0");
                            }
                        });
                        break;
                    case 11:
                        tv_text.setVisibility(View.GONE);
                        iv_back.setVisibility(View.VISIBLE);
                        iv_back.setSelected(true);
                        iv_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inputCodeCallback.backspace();
                            }
                        });
                        break;
                    default:
                        tv_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inputCodeCallback.itemClick(position, text);
                            }
                        });
                        break;
                }
            }
        });
        // Three columns turn the 12 cells into four rows: 1 to 3, 4 to 6, 7 to 9, then blank, 0
        // and backspace.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
    }


    /**
     * Asks a fixed IP lookup URL for this device's address, sending it through SignUtils with no
     * extra params and a desktop browser user agent. The same TextValueObj is decremented across
     * recursive calls, so a starting value of 2 allows at most 3 requests in total.
     */
    public static void getNetWorkIP(final AsyncRequest asyncRequest, final Global global, final TextValueObj reTryCount) {
        Request<String> request = SignUtils.addParamAndHeader(new HashMap<String, String>(),
                "http://ip.taobao.com/service/getIpInfo2.php?ip=myip", RequestMethod.GET);
        request.setUserAgent("Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_6_3; en-us) " +
                "AppleWebKit/533.16 (KHTML, like Gecko) Version/5.0 Safari/533.16");
        asyncRequest.execute(null, request, new TRequestRawCallBack() {
            @Override
            public void callbackRaw(JSONObject jData, String msg, int code, boolean isSuccess) {
                // Only the body's code field decides the outcome. The isSuccess, msg and code
                // arguments are not consulted; on code 0 the data string becomes Global's device
                // IP.
                if (jData.optInt("code") == 0) {
                    global.setDeviceNetIP(jData.optString("data"));
                } else if (reTryCount.value > 0) {
                    reTryCount.value--;
                    getNetWorkIP(asyncRequest, global, reTryCount);
                }
            }
        });
    }

    public static void initBiManager(Context mContext, AsyncRequest asyncRequest) {
    }

    /**
     * Asks for confirmation in a CustomDialog. Only when the right button is chosen does it load
     * qrCodeUrl with Glide and save the image as a JPEG.
     */
    public static void saveQRCode(final Activity mContext, final String qrCodeUrl) {
        new CustomDialog.Builder(mContext).setMessage("是否将邀请二维码保存到手机").callBack(new DlgCallback() {
            @Override
            public void callback(boolean rightBtn) {
                if (rightBtn) {
                    // Glide's into() must be called on the main thread, so the load is posted
                    // there whatever thread runs the dialog callback.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(mContext).load(qrCodeUrl).into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<?
                                        super GlideDrawable> glideAnimation) {
                                    // Every save uses the same file name, so an existing file is
                                    // deleted first and each new QR code replaces the previous
                                    // one.
                                    String path = SDCardManager.getImgPath(mContext, "rentkeeper.jpg");
                                    File file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    ImageUtils.saveJPEG(ImageUtils.drawableToBitmap(resource), path);
                                    WeToast.showToast("二维码已保存到 ：" + path);
                                }
                            });
                        }
                    });
                }
            }
        }).createDialog().show();
    }

}

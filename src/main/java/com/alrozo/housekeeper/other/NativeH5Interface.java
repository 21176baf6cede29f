/*
 * Bridges a WebView page to the native app. Methods marked @JavascriptInterface are called by page
 * script, and results go back by loading javascript: URLs that call a page function by name. An
 * image pick stores the page's callback in h5UploadImgInfo and launches the photo SDK. It finishes
 * in onActivityResult, which the host activity must call itself, and handlePic then compresses the
 * file and passes the new path to that callback. QR scans follow the same route under request code
 * 10003. The constructor registers on the given EventBus so that NOTICE_RELOAD_WEBVIEW reloads the
 * page, and destroy removes that registration.
 */
package com.alrozo.housekeeper.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.dialog.LoadingDialog;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.http.AsyncRequest;
import com.alrozo.housekeeper.interfaces.H5UploadImgInfo;
import com.alrozo.housekeeper.main.MainActivity;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.readwrite.PreferManager;
import com.alrozo.housekeeper.readwrite.SDCardManager;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.Global;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.util.AlrozoLog;
import com.alrozo.housekeeper.util.other.SaveH5Image;
import com.alrozo.housekeeper.util.other.SegmentCode;
import com.alrozo.housekeeper.zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.rallevel.takephoto.sdk.TakePhoteSDK;

public class NativeH5Interface {
    private Activity mContext;
    private WebView webView;
    /**
     * Replaced by each picker call. handlePic reads its callback name and writes currentPath, so
     * only the latest request gets answered.
     */
    private H5UploadImgInfo h5UploadImgInfo;
    private LoadingDialog loadingDialog;
    private EventBus eventBus;
    private Global global;
    private AsyncRequest asyncRequest;
    /**
     * Read once at construction, defaulting to 1080. Half of it is the compression size, so the
     * default gives 540.
     */
    private int screen_width;


    public NativeH5Interface(Activity mContext, WebView webView,
                             LoadingDialog loadingDialog, EventBus eventBus) {
        this.mContext = mContext;
        global = Global.getInstance(mContext);
        this.webView = webView;
        this.loadingDialog = loadingDialog;
        this.eventBus = eventBus;
        // The bus keeps a reference to this object until destroy unregisters it, so destroy must
        // be called when the host goes away.
        this.eventBus.register(this);
        asyncRequest = global.asyncRequest();

        screen_width = PreferManager.getInt("screen_width", 1080);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the photo SDK first, whatever the request code. handlePic ignores
        // an empty path, so scan results pass through harmlessly.
        handlePic(TakePhoteSDK.onActivityResult(mContext, requestCode, resultCode, data));
        // indentifyMac's scan; CaptureActivity answers a code with 161.
        if (requestCode == 10003) {
            if (resultCode == CaptureActivity.RESULT_CODE_QR_SCAN) {
                // Assumes a successful scan always returns an Intent with extras.
                String info = data.getExtras().getString("qr_scan_result");
                AlrozoLog.error("-"+info);
                // Only text that matches mac_regex reaches the page. A mismatch and a cancelled
                // scan both send an empty string, so the page function must treat '' as no result.
                if(info.matches(mContext.getString(R.string.mac_regex))) {
                    webView.loadUrl("javascript:identifyQrcodeFinished('"+info+"')");
                } else {
                    WeToast.showToast("没有找到二维码对应的门锁，点击重新扫描");
                    webView.loadUrl("javascript:identifyQrcodeFinished('')");
                }
            } else {
                webView.loadUrl("javascript:identifyQrcodeFinished('')");
            }
        }
    }

    /**
     * 收到通知时刷新网页
     *
     * @param updateTypeModel
     */
    @Subscribe
    public void onEvent(UpdateTypeModel updateTypeModel) {
        // Only NOTICE_RELOAD_WEBVIEW is handled. Every other type posted on the shared bus is
        // ignored here.
        switch (updateTypeModel.updateType) {

            case NOTICE_RELOAD_WEBVIEW:
                webView.reload();
                break;
        }
    }

    /**
     * Js调Native 重新加载token
     *
     */
    @JavascriptInterface
    public void gotoLogin() {
        // Posts the re-login request to whichever subscriber handles it, then plays the transition
        // animation on the host.
        eventBus.post(new UpdateTypeModel(UpdateType.RELOGIN_FOR_TOKEN));
        AnimUtils.toRightAnim(mContext);
    }

    /**
     * 打开图片选择
     */
    @JavascriptInterface
    public void uploadImage(boolean isOnlyCamera, String type, String bankCardId, String strCallbackFunctionName) {
        // The callback name and type are saved before the picker opens, because the answer comes
        // later through onActivityResult.
        h5UploadImgInfo = new H5UploadImgInfo(strCallbackFunctionName, type, NativeH5Interface.this);
        if (isOnlyCamera) {
            TakePhoteSDK.openCamera(mContext);
        } else {
            // The choice dialog must be built on the main thread; page calls come on another one.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TakePhoteSDK.showChoseDialogNew(mContext);
                }
            });
        }
    }

    /**
     * Js调native拨打电话
     *
     * @param phoneNumber
     */
    @JavascriptInterface
    public void callFromNative(String phoneNumber) {
        // A null or empty number is ignored. ACTION_DIAL only opens the dialer with the number
        // filled in, so no call is placed without the user.
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            AnimUtils.toLeftAnim(mContext,intent);
        }
    }

    /**
     * Js调native应用下载
     *
     * @param url
     */
    @JavascriptInterface
    public void openDownload(String url) {
        // Any failure, such as a malformed URL or no app able to view it, ends in a toast instead
        // of a crash.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            mContext.startActivity(intent);
        }catch (Exception e){
            showToast("文件url有误");
        }
    }

    /**
     * 打开系统相册
     *
     * @param strCallbackFunctionName
     */
    @JavascriptInterface
    public void openPhotos(String strCallbackFunctionName) {
        // Uses an empty type, while onlyOpenPhotos records the page's photoTag.
        h5UploadImgInfo = new H5UploadImgInfo(strCallbackFunctionName, "", NativeH5Interface.this);
        TakePhoteSDK.openPhotos(mContext);
    }

    /**
     * 只打开系统相册
     *
     * @param strCallbackFunctionName
     */
    @JavascriptInterface
    public void onlyOpenPhotos(String photoTag, String strCallbackFunctionName) {

        h5UploadImgInfo = new H5UploadImgInfo(strCallbackFunctionName, photoTag, NativeH5Interface.this);
        TakePhoteSDK.openPhotos(mContext);
    }

    /**
     * 打开系统拍照
     *
     * @param strCallbackFunctionName
     */
    @JavascriptInterface
    public void openCamera(String strCallbackFunctionName) {
        h5UploadImgInfo = new H5UploadImgInfo(strCallbackFunctionName, "", NativeH5Interface.this);
        TakePhoteSDK.openCamera(mContext);
    }

    /**
     * 打开系统拍照
     *
     * @param strCallbackFunctionName
     */
    @JavascriptInterface
    public void openCamera(String strCallbackFunctionName, String path) {
        h5UploadImgInfo = new H5UploadImgInfo(strCallbackFunctionName, "", NativeH5Interface.this);
        TakePhoteSDK.openCamera(mContext, path);
    }


    /**
     * 保存h5存在内存中的图片
     *
     * @param path
     */
    @JavascriptInterface
    public void saveImgs(String[] path) {

        SaveH5Image saveH5Image = new SaveH5Image(mContext);
        saveH5Image.startDowload(path);

    }

    /**
     * 保存二维码
     *
     * @param url
     */
    @JavascriptInterface
    public void saveQRCode(String url) {

        SegmentCode.saveQRCode(mContext, url);

    }

    // 回调js的函数，并传参数
    public void loadJavaScript(String javaScript) {
        // Loads on whatever thread calls it, unlike callbackJS, which switches to the UI thread
        // first.
        webView.loadUrl(javaScript);
    }

    private void handlePic(String path) {
        // An empty or null path means no image, and the page gets no callback. A non-empty path
        // needs h5UploadImgInfo set by an earlier picker call.
        if (!TextUtils.isEmpty(path)) {

            // The file is named after the current time in milliseconds, so each pick gets its own
            // file and earlier results are not overwritten.
            h5UploadImgInfo.currentPath = SDCardManager.getImgPath(mContext, System.currentTimeMillis() + ".jpg");

            Utils.showLoading(mContext, loadingDialog, "正在处理图片...");

            // Compresses into currentPath at half the screen width. The loading dialog closes on
            // success and on failure, but only success calls the page function, passing the path
            // in single quotes.
            Utils.compressImage(path, h5UploadImgInfo.currentPath, new Utils.SaveCallback() {

                @Override
                public void callback(boolean success, String path) {
                    Utils.closeLoading(mContext, loadingDialog);
                    if (success) {
                        loadJavaScript("javascript:" + h5UploadImgInfo.callbackJSMethod + "('" + path + "')");
                    }
                }
            }, screen_width / 2);
        }
    }


    /**
     * 只能回调一个函数
     *
     * @param strCallbackFunctionName
     */
    @JavascriptInterface
    public void callbackJS(final String strCallbackFunctionName) {
        // Bridge calls arrive on a background thread; the WebView takes calls on the UI thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + strCallbackFunctionName + "()");
            }
        });
    }

    /**
     * 设置导航栏的标题
     *
     * @param title
     */
    @JavascriptInterface
    public void setNavTitle(String title) {
        // The title is only set when the host is an H5NativeActivity. Other hosts ignore the call.
        if (mContext instanceof H5NativeActivity) {
            ((H5NativeActivity) mContext).setTitle(title);
        }
    }

    /**
     * 传参数给app收藏中去
     *
     * @param title
     */
    @JavascriptInterface
    public void jumpAppCollect(String title) {
        // The title goes out as UN_KNOW data, which this class's own onEvent ignores, and then the
        // activity closes.
        if (mContext instanceof H5NativeActivity) {
            eventBus.post(new UpdateTypeModel(UpdateType.UN_KNOW,title));
            mContext.finish();
        }
    }

    /**
     * 打开收藏详情页
     *
     * @param title
     */
    @JavascriptInterface
    public void goCollectDetail(String title) {
        if (mContext instanceof MainActivity) {
            // The title is appended straight to the route. For example, "5" gives
            // "collectDetail5".
            AnimUtils.showWebView(mContext,"collectDetail"+title);
        }
    }

    /**
     * app返回上一页
     */
    @JavascriptInterface
    public void appGoBack() {
        if (mContext instanceof H5NativeActivity) {
            ((H5NativeActivity) mContext).onBackPressed();
        }
    }
    /**
     * 跳转地址页面
     */
    @JavascriptInterface
    public void jumpAppAdress() {
        if (mContext instanceof MainActivity) {
            AnimUtils.showWebView(mContext,"addCollect?");
        }

    }
    /**
     * 拨打商家电话
     *
     * @param phone
     */
    @JavascriptInterface
    public void callMerchant(String phone) {

        if (!TextUtils.isEmpty(phone)) {
            // Passes the number to the host's callPhonePre. Hosts of any other type ignore it.
            if (mContext instanceof H5NativeActivity) {
                ((H5NativeActivity) mContext).callPhonePre(phone);
            } else if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).callPhonePre(phone);
            }
        }

    }

    /**
     * 弹软键盘
     * @param type
     */
    @JavascriptInterface
    public void setKeyBoardType(String type){
        if(mContext instanceof H5NativeActivity){
            ((H5NativeActivity) mContext).setKeyBoardType(type);
        }
    }

    /**
     * 识别硬件码
     */
    @JavascriptInterface
    public void indentifyMac() {
        AlrozoLog.error("indentifyMac");
        // The scanner opens only if the camera is usable. Its result comes back to
        // onActivityResult under code 10003.
        if (Utils.isCameraCanUse()) {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            mContext.startActivityForResult(intent,10003);
        }else{
            WeToast.showToast("请打开此应用的摄像头权限！");
        }
    }

    public void destroy() {
        eventBus.unregister(this);
    }

    private void showToast(String text) {
        // Empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            WeToast.showToast(text);
        }
    }

}

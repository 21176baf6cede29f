/*
 * Shows the page named by the launching intent's "url" extra in a WebView and links it to native
 * features: a JavaScript object named "app", camera or gallery images for web file inputs, phone
 * calls, a title bar and back navigation. A file-input request passes from the chrome client
 * through webCall to photoPickDialog. The waiting web callback is parked in pickerCallback and
 * later completed from onActivityResult or the GalleryFinal callback, or emptied by
 * recoverFileChooser. Gallery images are uploaded one by one, and once every reply is counted
 * their URLs go to the page's selectedImages function. Back presses check info_exit to confirm
 * before leaving certain form pages; otherwise they step back through WebView history before
 * leaving.
 */
package com.alrozo.housekeeper.other;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.Gson;
import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseActivity;
import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.dialog.ExitAccountDialog;
import com.alrozo.housekeeper.dialog.LoadingDialog;
import com.alrozo.housekeeper.dialog.PhotoPickDialog;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.interfaces.DlgCallback;
import com.alrozo.housekeeper.interfaces.PhotoPickerCallBack;
import com.alrozo.housekeeper.interfaces.UpgradeCallBack;
import com.alrozo.housekeeper.interfaces.WhiteListTouch;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.readwrite.SDCardManager;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.NativeH5Utils;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.view.swipelayout.SwipeBackLayout;
import com.alrozo.housekeeper.util.AlrozoLog;
import com.alrozo.housekeeper.zxing.activity.CaptureActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class H5NativeActivity extends BaseActivity {

    private WebView webView;

    /**
     * Shown for load errors other than a failed host lookup; tapping it reloads appendUrl.
     */
    private View load_fail_view;

    /**
     * Shown when the host lookup fails; netWorkAvailable reloads the page only while this view is
     * visible.
     */
    private View network_view;

    /**
     * Camera-or-gallery chooser. Its choice goes to pickerCallback, and cancelling it completes
     * the waiting web input with no file.
     */
    private PhotoPickDialog photoPickDialog;

    /**
     * Start URL: the intent's "url" extra run through NativeH5Utils.addParams. It is the reload
     * target for the retry views and the only URL on which swipe-back is enabled.
     */
    private String appendUrl;

    private ProgressBar progressBar;

    /**
     * Info text from the latest setTitle call. onBackPressed compares it with fixed form titles to
     * decide whether to confirm, and onEventCustom copies it into last_title.
     */
    private String info_exit = "";

    /**
     * Title that goBack restores when leaving the page loaded by onEventCustom; it is cleared
     * after one use.
     */
    private String last_title = "";

    private LinearLayout layout_title;

    private ExitAccountDialog dialog_exit;

    /**
     * URL loaded by the latest NOTICE_LOCAL_WEBVIEW event; goBack compares it with currentUrl.
     */
    private String tempURL = "";

    /**
     * URL of the page that most recently finished loading.
     */
    private String currentUrl = "";

    private LoadingDialog loadingDialog;

    /**
     * Remote URLs gathered from successful uploads in the current gallery batch.
     */
    private List<String> imageList = new ArrayList<>();

    private int size;

    /**
     * Expected upload count for the batch: it starts at the number of picked photos and drops by
     * one per failed upload, so the batch is done when it equals imageList.size(). Example: with 3
     * photos and one failure it becomes 2, and the batch ends once two URLs are in imageList.
     */
    private int imageSize = 0;

    private TextView tv_fail;

    private TextView tv_network;

    /**
     * Object exposed to page scripts as "app". It sees every activity result before this class
     * does and is destroyed in onDestroy.
     */
    private NativeH5Interface h5Interface;

    /**
     * Target file of the camera capture, read back when request 4 returns; request 5 overwrites it
     * with the resolved gallery path.
     */
    private String photoPath;

    private final int REQUEST_CODE_CAMERA = 1000;//相机拍照

    private final int REQUEST_CODE_GALLERY = 1001;//相册选取照片

    private final int REQUEST_CODE_CROP = 1002;//裁剪照片

    private final int REQUEST_CODE_EDIT = 1003;//编辑图片

    private String newPhotoPath;


    /**
     * Set in onResume and cleared in onPause. It is static, so all instances share one flag.
     */
    public static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_simple_webview);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        photoPickDialog = new PhotoPickDialog(mContext);
        webView = $(R.id.webView);
        network_view = $(R.id.network_view);
        tv_fail = $(R.id.tv_fail);
        load_fail_view = $(R.id.load_fail_view);
        progressBar = $(R.id.progress_bar);
        tv_network = $(R.id.tv_network);
        layout_title = $(R.id.layout_title);
        NativeH5Utils.initNativeWebView(webView);
        // The chrome client receives webCall, so web file inputs open the native photo picker
        // instead of the system chooser.
        webView.setWebViewClient(new MybWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient(webCall));
        // The activity handles these clicks itself; onClick reloads appendUrl for every retry
        // view.
        load_fail_view.setOnClickListener(this);
        tv_fail.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        tv_fail.setText("加载失败，点击重试...");
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    public void initDataAfterOnCreate() {
        dialog_exit = new ExitAccountDialog(this);
        loadingDialog = new LoadingDialog(mContext);
        parseIntent();
        webView.loadUrl(appendUrl);
        Log.v("zxz",appendUrl);
        h5Interface = new NativeH5Interface(mContext, webView, loadingDialog, eventBus);
        // Exposes h5Interface to page scripts under the name "app".
        webView.addJavascriptInterface(h5Interface, "app");
        // An empty title hides layout_title and resets info_exit to empty.
        setTitle("");
        // Asks for the storage and camera permissions, each with its own request code and
        // rationale text.
        readFilePre(Manifest.permission.READ_EXTERNAL_STORAGE, 10004, "应用需要文件权限，是否允许应用访问该权限");
        readFilePre(Manifest.permission.WRITE_EXTERNAL_STORAGE, 10005, "应用需要文件权限，是否允许应用访问该权限");
        readFilePre(Manifest.permission.CAMERA, 10006, "应用需要相册权限，是否允许应用访问该权限");

        // Dismissing the picker without a choice completes the waiting web input with no file.
        // WebView will not open another chooser while a callback is still pending.
        photoPickDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                recoverFileChooser();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    /**
     * The extra passes through NativeH5Utils.addParams; the result is both the first page loaded
     * and the reload target.
     */
    private void parseIntent() {
        String url = intent.getStringExtra("url");
        appendUrl = NativeH5Utils.addParams(url);
    }

    private class MybWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Both error views are hidden as each load begins; onReceivedError may show one of
            // them again.
            network_view.setVisibility(View.GONE);
            load_fail_view.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Recorded for goBack's tempURL check; handleSwipeClose then updates the swipe-back
            // settings for this URL.
            currentUrl = url;
            handleSwipeClose(url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Default handling cancels the load on certificate errors
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Legacy error callback: a failed DNS lookup shows the network view, and any other error
         * shows the generic failure view.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AlrozoLog.error(description + ":" + failingUrl);
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                load_fail_view.setVisibility(View.GONE);
                network_view.setVisibility(View.VISIBLE);
            } else {
                load_fail_view.setVisibility(View.VISIBLE);
                network_view.setVisibility(View.GONE);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        private WebCall webCall;

        public MyWebChromeClient(WebCall webCall) {
            this.webCall = webCall;
        }

        /**
         * Below 100 the progress bar and loading dialog are shown and the bar follows the
         * progress; at 100 both are hidden. Example: 40 shows the bar at 40, and a later 100 hides
         * it and dismisses the dialog.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
                loadingDialog.dismiss();
            } else {
                if (progressBar.getVisibility() == View.INVISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.showDialog();
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * Not an override: older WebView versions call this method by name for file inputs and
         * pass a single-Uri callback.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (webCall != null) {
                webCall.fileChose(uploadMsg);
            }
        }

        /**
         * Three-argument variant used by some WebView versions; capture is ignored.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            openFileChooser(uploadMsg, acceptType);
        }

        /**
         * Returning true tells WebView the app will complete filePathCallback itself, through the
         * picker flow or recoverFileChooser.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (webCall != null) {
                webCall.fileChose5(filePathCallback);
            }
            return true;
        }
    }

    /**
     * Routes file-chooser requests from the chrome client: fileChose carries the single-Uri
     * callback and fileChose5 the Uri-array callback.
     */
    public interface WebCall {
        void fileChose(ValueCallback<Uri> uploadMsg);

        void fileChose5(ValueCallback<Uri[]> filePathCallback);
    }


    /**
     * Opens the picker dialog and parks the page's callback in pickerCallback, where the result
     * handlers later look for it.
     */
    private WebCall webCall = new WebCall() {

        @Override
        public void fileChose(ValueCallback<Uri> uploadMsg) {

            photoPickDialog.showDialog(pickerCallback, dlgCallback);
            pickerCallback.uploadMsg = uploadMsg;

        }

        @Override
        public void fileChose5(ValueCallback<Uri[]> uploadMsg) {
            photoPickDialog.showDialog(pickerCallback, dlgCallback);
            pickerCallback.newUploadMsg = uploadMsg;
        }
    };

    /**
     * Callback given to photoPickDialog; it tells the user that picking was cancelled and
     * completes the waiting web input with no file.
     */
    private DlgCallback dlgCallback = new DlgCallback() {
        @Override
        public void callback(boolean rightBtn) {
            showToast("取消获取图片");
            recoverFileChooser();

        }
    };

    /**
     * Receives the gallery multi-select result. A non-empty list resets imageList, sets imageSize
     * to the count and starts one upload per photo. A null or empty list, or a failure, completes
     * the web input with no file.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null && resultList.size() > 0) {
                int size = resultList.size();
                imageList.clear();
                imageSize = size;
                for (int i = 0; i < size; i++) {
                    uploadImage(resultList.get(i).getPhotoPath());
                }
            } else {
                recoverFileChooser();
            }
        }

        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg) {
            recoverFileChooser();
        }
    };

    /**
     * Handles the picker choice: rightBtn opens the camera with request code 4, otherwise the
     * multi-select gallery opens. Its uploadMsg and newUploadMsg fields hold the web callback that
     * is waiting.
     */
    private PhotoPickerCallBack pickerCallback = new PhotoPickerCallBack() {
        @Override
        public void callback(boolean rightBtn) {
            try {
                if (rightBtn) {
                    Intent takeIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        // The timestamp name gives each capture its own file; onActivityResult
                        // reads photoPath back.
                        photoPath = SDCardManager.getImgPath(mContext, System.currentTimeMillis() + ".jpg");
                        Uri uri = Uri.fromFile(new File(photoPath));
                        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        takeIntent.putExtra("return-data", false);
                        startActivityForResult(takeIntent, 4);
                    } else {
                        ContentValues contentValues = new ContentValues(1);
                        photoPath = SDCardManager.getImgPath(mContext, System.currentTimeMillis() + ".jpg");
                        contentValues.put(MediaStore.MediaColumns.DATA, photoPath);
                        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(takeIntent, 4);
                    }

                } else {
                    // The selected photos come back through mOnHanlderResultCallback, not
                    // onActivityResult.
                    GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, WeApplication.getFunctionConfig(), mOnHanlderResultCallback);
                }
            } catch (Exception e) {
                WeToast.showToast("请去设置中打开该应用相机或文件权限");
                e.printStackTrace();
                recoverFileChooser();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches h5Interface first; only requests 4 and 5 are handled below. The
        // early-return paths skip the super call.
        h5Interface.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4: {
                if (resultCode == CaptureActivity.RESULT_CODE_QR_SCAN || resultCode == RESULT_OK) {
                    String newPhotoPath = SDCardManager.getImgPath(mContext, System.currentTimeMillis() + ".jpg");
                    Utils.compressImage(photoPath, newPhotoPath, new Utils.SaveCallback() {
                        @Override
                        public void callback(boolean success, String newPhotoPath) {
                            // The loading dialog is closed before delivery, whether or not
                            // compression succeeded.
                            Utils.closeLoading(mContext, loadingDialog);
                            if (success) {
                                if (pickerCallback.newUploadMsg != null) {
                                    pickerCallback.newUploadMsg.onReceiveValue(new Uri[]{Uri.parse("file://" + newPhotoPath)});
                                } else {
                                    pickerCallback.uploadMsg.onReceiveValue(Uri.parse("file://" + newPhotoPath));
                                }
                            } else {
                                recoverFileChooser();
                            }
                        }
                    },screen_width);
                } else {
                    recoverFileChooser();
                    return;
                }
                break;
            }
            case 5: {
                // Request 5 resolves the returned Uri to a file path. An existing, non-empty file
                // is added to MediaStore and delivered. Otherwise a media scan is requested for
                // the Uri and the picker reopens, leaving the web callback pending.
                if (resultCode != RESULT_OK) {
                    recoverFileChooser();
                    return;
                }
                photoPath = Utils.getRealFilePath(mContext, data.getData());
                if (new File(photoPath).exists() && new File(photoPath).length() != 0) {

                    //add to gallery
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, photoPath);
                    mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (pickerCallback.newUploadMsg != null) {
                        pickerCallback.newUploadMsg.onReceiveValue(new Uri[]{data.getData()});
                    } else {
                        pickerCallback.uploadMsg.onReceiveValue(Uri.parse("file://" + photoPath));
                    }
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data.getData()));
                    showToast("无效的图片资源，请重新选择");
                    photoPickDialog.showDialog(pickerCallback, dlgCallback);
                    return;
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void netWorkAvailable() {
        // Reloads only when the last error was a failed host lookup, so a page that loaded, or
        // failed for another reason, is left as it is when the network returns.
        if (network_view.getVisibility() == View.VISIBLE){
            webView.loadUrl(appendUrl);
        }
        super.netWorkAvailable();
    }

    @Override
    public void onClick(View v) {
        // Utils.isFastClick filters repeated taps. The three retry ids each reload appendUrl and
        // hide both error views.
        if (!Utils.isFastClick(v)) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;

                case R.id.tv_network:
                    webView.loadUrl(appendUrl);
                    network_view.setVisibility(View.GONE);
                    load_fail_view.setVisibility(View.GONE);
                    break;

                case R.id.load_fail_view:
                    webView.loadUrl(appendUrl);
                    network_view.setVisibility(View.GONE);
                    load_fail_view.setVisibility(View.GONE);
                    break;
                case R.id.tv_fail:
                    webView.loadUrl(appendUrl);
                    network_view.setVisibility(View.GONE);
                    load_fail_view.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onEventCustom(UpdateTypeModel typeModel) {
        // NOTICE_LOCAL_WEBVIEW loads a page under apiH5BaseUrl built from the event data, or from
        // an empty string when data is null. It keeps that URL in tempURL and saves info_exit as
        // last_title, so goBack can restore the title when leaving that page.
        switch (typeModel.updateType) {
            case NOTICE_LOCAL_WEBVIEW:
                if (webView != null) {
                    last_title = info_exit;
                    AlrozoLog.info("last_title:" + last_title);
                    String s = "";
                    if (typeModel.data != null) {
                        s = typeModel.data.toString();
                    }
                    tempURL = WeApplication.apiH5BaseUrl() + NativeH5Utils.addParams(s);
                    webView.loadUrl(WeApplication.apiH5BaseUrl() + NativeH5Utils.addParams(s));
                }
                break;
            default:
                break;
        }
    }

    public void clearHistory() {
        NativeH5Utils.destoryCache(webView);
    }


    /**
     * Can be called from any thread, since the work is posted to the UI thread. The title also
     * becomes info_exit; an empty title hides the bar, otherwise backWithTitle shows it.
     */
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                info_exit = title;
                AlrozoLog.info("setTitle:" + title);
                if (TextUtils.isEmpty(title)) {
                    layout_title.setVisibility(View.GONE);
                } else {
                    layout_title.setVisibility(View.VISIBLE);
                    backWithTitle(title);
                }
            }
        });

    }

    /**
     * "1" makes the window resize for the soft keyboard and "2" pans it; any other value leaves
     * the current mode unchanged.
     */
    public void setKeyBoardType(String keyboardType) {
        if ("1".equals(keyboardType)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else if ("2".equals(keyboardType)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }


    /**
     * Like setTitle(String), but info_exit receives the separate info text, so the
     * back-confirmation check can use text other than the shown title.
     */
    public void setTitle(final String title, final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                info_exit = info;
                if (TextUtils.isEmpty(title)) {
                    layout_title.setVisibility(View.GONE);
                } else {
                    layout_title.setVisibility(View.VISIBLE);
                    backWithTitle(title);
                }
            }
        });

    }

    /**
     * Goes back size entries when the history list holds more than size entries; otherwise it
     * clears the WebView cache and calls AnimUtils.toRightAnim. Example: 4 entries and size 2 go
     * back two pages, while 2 entries and size 2 leave. With no back history it uses goBack.
     */
    public void goBackSize(int size) {
        if (webView.canGoBack()) {
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            if (mWebBackForwardList.getSize() > size) {
                webView.goBackOrForward(-size);
            } else {
                NativeH5Utils.destoryCache(webView);
                AnimUtils.toRightAnim(mContext);
            }
        } else {
            goBack();
        }
    }


    @Override
    public void onBackPressed() {
        // Posted to the UI thread, so it can be called from any thread. Form pages named by
        // info_exit open a confirm dialog whose right button goes back; any other page goes back
        // at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("添加装修科目".equals(info_exit) || "编辑装修科目".equals(info_exit) || "编辑收房".equals(info_exit)) {
                        dialog_exit.showDialog("您还没有保存" + info_exit + "信息,\n确认返回?", exitCallBack);
                    } else if ("添加收房".equals(info_exit)) {
                        dialog_exit.showDialog("您还没有提交收房信息,\n确认返回?", exitCallBack);
                    } else if ("发布房源".equals(info_exit) || "发布合租".equals(info_exit) || "编辑房源".equals(info_exit)) {
                        dialog_exit.showDialog("您还没有保存房源信息,\n确认返回?", exitCallBack);
                    } else {
                        goBack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the right button dismisses the dialog and goes back; the other button does nothing
     * here.
     */
    private UpgradeCallBack exitCallBack = new UpgradeCallBack() {
        @Override
        public void callback(boolean rightBtn) {
            if (rightBtn) {
                dialog_exit.dismiss();
                goBack();
            }
        }
    };

    private void goBack() {
        try {
            // Hides the keyboard, then steps back in WebView history. If the page from the last
            // NOTICE_LOCAL_WEBVIEW event is showing and a saved title exists, that title is
            // restored and cleared. With no history it calls AnimUtils.toRightAnim.
            Utils.hideSoftInput(this);
            if (webView.canGoBack()) {
                if (TextUtils.equals(tempURL, currentUrl)) {
                    if (!TextUtils.isEmpty(last_title)) {
                        webView.goBack();
                        setTitle(last_title);
                        last_title = "";
                        return;
                    }
                }
                webView.goBack();
            } else {
                AnimUtils.toRightAnim(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the bridge's resources before the activity tears down.
        if (h5Interface != null) {
            h5Interface.destroy();
        }
        super.onDestroy();
    }

    /**
     * Completes the waiting web input with no file: an empty array for the newer callback and null
     * for the older one. Until this happens, WebView will not open another file chooser.
     */
    private void recoverFileChooser() {
        if (pickerCallback.newUploadMsg != null) {
            pickerCallback.newUploadMsg.onReceiveValue(new Uri[]{});
        } else {
            pickerCallback.uploadMsg.onReceiveValue(null);
        }
    }

    private void handleSwipeClose(String url) {
        // Swipe-back is enabled only while the start URL is showing. On that page the sensitivity
        // is set to 0.1, and when the URL has a last path segment, left-edge tracking is enabled.
        // Full-screen mode is also set unless WhiteListTouch.getUrls() contains that segment.
        AlrozoLog.info("H5页面，URL : " + url);
        swipeBackLayout.setEnableGesture(appendUrl.equals(url));
        if (appendUrl.equals(url)) {
            swipeBackLayout.setSensitivity(mContext, 0.1f);
            Uri uri = Uri.parse(url);
            String lastSegment = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(lastSegment)) {
                if (!WhiteListTouch.getUrls().contains(lastSegment)) {
                    swipeBackLayout.setSwipeMode(SwipeBackLayout.MODE_FULL);
                }
                swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
            }
        }
    }

    /**
     * file上传图片
     *
     * @param fileName
     */
    private void uploadImage(String fileName) {
        // Each call clears the shared params and posts one file as "image" to upload/uploadImage.
        // A reply counts only with errorCode 0 and a non-empty data.ossUrl, which is added to
        // imageList; any other reply lowers imageSize by one.
        if (!TextUtils.isEmpty(fileName)) {
            params.clear();
            File file = new File(fileName);
            params.put("image", file);
            requestData("upload/uploadImage", "正在上传数据...", new TRequestRawCallBack() {
                @Override
                public void callbackRaw(JSONObject jData, String msg, int code, boolean success) {
                    int errorCode = jData.optInt("errorCode");
                    AlrozoLog.info(jData.toString());
                    if (errorCode == 0) {
                        if (jData != null) {
                            JSONObject data = jData.optJSONObject("data");
                            if (data != null) {
                                String url = data.optString("ossUrl");
                                if (!TextUtils.isEmpty(url)) {
                                    imageList.add(url);
                                } else {
                                    imageSize--;
                                }
                            } else {
                                imageSize--;
                            }
                        } else {
                            imageSize--;
                        }
                    } else {
                        imageSize--;
                    }
                    // This check runs after every reply, and the reply that makes the counts equal
                    // ends the batch. Example: with 2 photos, the first succeeds (1 URL, imageSize
                    // 2) and the second fails (imageSize 1), so uploadUri runs.
                    if (imageSize == imageList.size()) {
                        uploadUri();
                    }
                }
            }, RequestMethod.POST);
        }
    }

    private void uploadUri() {
        // The web input is completed with no file; the uploaded URLs reach the page instead as a
        // JSON array string passed to selectedImages. When every upload failed, imageSize is 0 and
        // nothing is sent.
        recoverFileChooser();
        if (imageSize != 0) {
            Gson gson = new Gson();
            String imageJson = gson.toJson(imageList);
            if (webView != null) {
                webView.loadUrl("javascript:selectedImages('" + imageJson + "')");
            }
        }
    }

    /**
     * Number saved by callPhonePre for the call placed after the permission is granted.
     */
    private String phone;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 10002, the CALL_PHONE request from callPhonePre, is handled: a grant dials
        // phone and a denial shows a toast. Other codes, such as 10004 to 10006 given to
        // readFilePre, fall to default, and super is not called.
        switch (requestCode) {
            case 10002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } else {
                    // Permission Denied
                    WeToast.showToast("授权失败！");
                }
                break;
            default:
                break;
        }
    }

    public void callPhonePre(String phone) {
        // With CALL_PHONE granted it dials at once. Otherwise, if the system says a rationale
        // should be shown, the app's settings screen opens; if not, the permission is requested
        // with code 10002 and the call continues in onRequestPermissionsResult.
        this.phone = phone;
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.CALL_PHONE)) {
                Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                permissionIntent.setData(uri);
                mContext.startActivity(permissionIntent);
            } else {
                ActivityCompat.requestPermissions(mContext,
                        new String[]{Manifest.permission.CALL_PHONE},
                        10002);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            mContext.startActivity(intent);
        }
    }
}

/*
 * Shows the app's "collect" web page in a WebView and connects it to native code through a
 * JavaScript object named "app". While a page loads, a progress bar and a loading dialog are
 * shown; load errors show a network overlay or a retry overlay, and tapping either reloads the
 * same URL. When the page asks for a file, a photo-pick dialog offers the camera (request code 4)
 * or the gallery (request code 5). The result comes back through onActivityResult and is passed to
 * the stored WebView callback, and a cancel or failure sends an empty answer. updateShopId reloads
 * the page when the shop id saved in UserManager differs from the one the current page was loaded
 * for.
 */
package com.alrozo.housekeeper.main.frag;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.base.BaseFragment;
import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.dialog.LoadingDialog;
import com.alrozo.housekeeper.dialog.PhotoPickDialog;
import com.alrozo.housekeeper.interfaces.DlgCallback;
import com.alrozo.housekeeper.interfaces.PhotoPickerCallBack;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.other.NativeH5Interface;
import com.alrozo.housekeeper.readwrite.SDCardManager;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.NativeH5Utils;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.AlrozoLog;

import java.io.File;

public class HouseFrag extends BaseFragment {
    /**
     * appendUrl is the page URL reused by each retry; photoPath is where the camera writes;
     * newPhotoPath holds the compressed copy.
     */
    private String appendUrl, photoPath, newPhotoPath;
    private PhotoPickDialog photoPickDialog;
    private LoadingDialog loadingDialog;
    private WebView webView;
    private View network_view, load_fail_view;
    private TextView tv_fail, tv_network;
    private ProgressBar progressBar;
    private NativeH5Interface h5Interface;
    /**
     * Stays null until the first page finishes, so updateShopId ignores calls before then.
     */
    private String shopID = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentLayout(R.layout.frag_house);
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
        NativeH5Utils.initNativeWebView(webView);
        webView.setWebViewClient(new MybWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient(webCall));
        load_fail_view.setOnClickListener(this);
        tv_fail.setOnClickListener(this);
        tv_network.setOnClickListener(this);
        tv_fail.setText("加载失败，点击重试...");
        // Cancelling the picker still answers the page's pending file request, with an empty
        // value.
        photoPickDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                recoverFileChooser();
            }
        });
    }

    @Override
    public void initDataAfterOnCreate() {
        // The URL is the H5 base address plus "collect?", with NativeH5Utils.addParams adding its
        // query parameters; retries and updateShopId reuse it.
        appendUrl = NativeH5Utils.addParams(WeApplication.apiH5BaseUrl() + "collect?");
        loadingDialog = new LoadingDialog(mContext);
        webView.loadUrl(appendUrl);
        h5Interface = new NativeH5Interface(mContext, webView, loadingDialog, eventBus);
        // The bridge is exposed to page scripts under the name "app".
        webView.addJavascriptInterface(h5Interface, "app");
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastClick(v)) return;
        switch (v.getId()) {
            // All three retry views do the same thing: reload appendUrl and hide both overlays.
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
        }
    }

    @Override
    public void onDestroy() {
        // The WebView cache is cleared and the bridge destroyed before the base class's onDestroy
        // runs.
        NativeH5Utils.destoryCache(webView);
        if(h5Interface!=null){
            h5Interface.destroy();
        }
        super.onDestroy();
    }

    /**
     * Reloads only after a page has finished once and the saved shop id has changed. For example,
     * with a page loaded for shop A and shop B now saved, shopID becomes B and the page is
     * rebuilt. A fresh dialog and bridge replace the old ones.
     */
    public void updateShopId() {
        if (webView != null && shopID != null && !shopID.equals(UserManager.getShopID())) {
            shopID = UserManager.getShopID();
            appendUrl = NativeH5Utils.addParams(WeApplication.apiH5BaseUrl() + "collect?");
            loadingDialog = new LoadingDialog(mContext);
            webView.loadUrl(appendUrl);
            h5Interface = new NativeH5Interface(mContext, webView, loadingDialog, eventBus);
            webView.addJavascriptInterface(h5Interface, "app");
            AlrozoLog.error("webView.loadUrl(appendUrl)");
        }
    }

    /**
     * Ignores which button was pressed: it always shows a cancel toast and sends the page an empty
     * answer.
     */
    private DlgCallback dlgCallback = new DlgCallback() {
        @Override
        public void callback(boolean rightBtn) {
            showToast("取消获取图片");
            recoverFileChooser();
        }
    };
    private PhotoPickerCallBack pickerCallback = new PhotoPickerCallBack() {
        @Override
        public void callback(boolean rightBtn) {
            // The right button starts the camera, writing to a time-stamped .jpg under request
            // code 4. The other button opens the gallery picker for images under request code 5.
            if (rightBtn) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoPath = SDCardManager.getImgPath(mContext,
                        System.currentTimeMillis() + ".jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                        new File(photoPath)));
                intent.putExtra("return-data", false);
                startActivityForResult(intent, 4);
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, 5);
            }
        }
    };

    /**
     * Hands the page's photo and scanner results to h5Interface; answers the page's file input:
     * the camera picture compressed, or the picked gallery picture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the bridge first, so its own requests are handled before the
        // file-chooser codes are checked.
        h5Interface.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 4 || requestCode == 5) && resultCode != Activity.RESULT_OK) {
            recoverFileChooser();
        } else if (requestCode == 4) {
            newPhotoPath = SDCardManager.getImgPath(mContext, System.currentTimeMillis() + ".jpg");
            Utils.compressImage(photoPath, newPhotoPath, new Utils.SaveCallback() {
                @Override
                public void callback(boolean success, String path) {
                    if (success) {
                        receiveFile(Uri.parse("file://" + path));
                    } else {
                        recoverFileChooser();
                    }
                }
            }, screen_width);
        } else if (requestCode == 5) {
            receiveFile(data.getData());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Answers whichever callback the page opened with: the Uri[] form from onShowFileChooser if
     * set, otherwise the single-Uri form from openFileChooser.
     */
    private void receiveFile(Uri uri) {
        if (pickerCallback.newUploadMsg != null) {
            pickerCallback.newUploadMsg.onReceiveValue(new Uri[]{uri});
        } else {
            pickerCallback.uploadMsg.onReceiveValue(uri);
        }
    }

    /**
     * Sends an empty array or null so the WebView's pending file request is closed without a file.
     */
    private void recoverFileChooser() {
        if (pickerCallback.newUploadMsg != null) {
            pickerCallback.newUploadMsg.onReceiveValue(new Uri[]{});
        } else {
            pickerCallback.uploadMsg.onReceiveValue(null);
        }
    }

    // 内部类
    private class MyWebChromeClient extends WebChromeClient {
        private WebCall webCall;

        public MyWebChromeClient(WebCall webCall) {
            this.webCall = webCall;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden and the loading dialog closed; below that the bar is shown
            // and updated.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
                Utils.closeLoading(mContext, loadingDialog);
            } else {
                if (progressBar.getVisibility() == View.INVISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // The dialog opens only in the first tenth of a load, so at progress 5 it appears
                // but a jump to 50 only moves the bar.
                if (newProgress <= 10) {
                    if (!loadingDialog.isShowing()) {
                        Utils.showLoading(mContext, loadingDialog, "页面加载中...");
                    }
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
         * Not an override: older WebViews call this hidden method by name for a page's file input,
         * so its signature must stay exactly as it is.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (webCall != null) {
                webCall.fileChose(uploadMsg);
            }
        }

        /**
         * Forwards to the two-argument form and ignores capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            this.openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (webCall != null) {
                webCall.fileChose5(filePathCallback);
            }
            // Returning true tells the WebView the app takes over this request and will invoke
            // filePathCallback itself.
            return true;
        }
    }

    /**
     * Carries the WebView's file-chooser requests from the chrome client to the fragment, one
     * method for each callback type.
     */
    public interface WebCall {

        void fileChose(ValueCallback<Uri> uploadMsg);

        void fileChose5(ValueCallback<Uri[]> uploadMsg);
    }

    private WebCall webCall = new WebCall() {
        @Override
        public void fileChose(ValueCallback<Uri> uploadMsg) {
            // Shows the picker, then keeps the callback so receiveFile or recoverFileChooser can
            // answer it later.
            photoPickDialog.showDialog(pickerCallback, dlgCallback);
            pickerCallback.uploadMsg = uploadMsg;
        }

        @Override
        public void fileChose5(ValueCallback<Uri[]> uploadMsg) {
            photoPickDialog.showDialog(pickerCallback, dlgCallback);
            pickerCallback.newUploadMsg = uploadMsg;
        }
    };

    private class MybWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new load hides both error overlays, so an overlay stays visible only if this load
            // fails again.
            network_view.setVisibility(View.GONE);
            load_fail_view.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // default handling cancels the load on certificate errors
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A failed host lookup shows the network overlay; any other error code shows the retry
            // overlay instead.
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
            // The platform's default here passes main-frame errors on to the older onReceivedError
            // overload above.
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Records which shop id this page was loaded for; updateShopId compares against it.
            shopID = UserManager.getShopID();
        }
    }

    @Override
    protected void onEventCustom(UpdateTypeModel typeModel) {
        // For events of type UN_KNOW whose text contains "?houseId=", opens "collectDetail" plus
        // that text: for example, "?houseId=12" opens "collectDetail?houseId=12".
        String str = typeModel.data.toString();
        switch (typeModel.updateType) {
            case UN_KNOW:
                if (str.contains("?houseId=")){
                    AnimUtils.showWebView(mContext, "collectDetail" + str);
                }
                break;
        }
    }
}

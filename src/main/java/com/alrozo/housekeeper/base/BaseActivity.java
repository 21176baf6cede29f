/*
 * Serves as the common base for the app's activities: onCreate sets up shared services, the
 * swipe-back gesture and screen metrics, then calls the subclass hooks initViewAfterOnCreate and
 * initDataAfterOnCreate in that order. Network calls go through requestData or requestJsonData,
 * which send the shared params map tagged with the class's simple name, so onDestroy can cancel
 * whatever is still queued for this screen. The activity stays registered on the default EventBus
 * for its lifetime and forwards network-restored and model events to overridable hooks. Title-bar
 * helpers, Glide image loaders and runtime permission prompts round out the shared behaviour.
 */
package com.alrozo.housekeeper.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.dialog.LoadingDialog;
import com.alrozo.housekeeper.dialog.TwoButtonDialog;
import com.alrozo.housekeeper.enums.ErrorViewType;
import com.alrozo.housekeeper.enums.MoreViewType;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.http.AsyncRequest;
import com.alrozo.housekeeper.http.TRequestRawCallBack;
import com.alrozo.housekeeper.interfaces.UpgradeCallBack;
import com.alrozo.housekeeper.interfaces.WhiteListCache;
import com.alrozo.housekeeper.interfaces.WhiteListTouch;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.readwrite.PreferManager;
import com.alrozo.housekeeper.util.AnimUtils;
import com.alrozo.housekeeper.util.Global;
import com.alrozo.housekeeper.util.Utils;
import com.alrozo.housekeeper.util.WeToast;
import com.alrozo.housekeeper.util.AlrozoLog;
import com.alrozo.housekeeper.util.other.GlideCircleTransform;
import com.alrozo.housekeeper.util.other.StatusBarCompat;
import com.alrozo.housekeeper.view.MySwipeRefreshLayout;
import com.alrozo.housekeeper.view.swipelayout.SwipeBackActivityHelper;
import com.alrozo.housekeeper.view.swipelayout.SwipeBackLayout;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Static, so every activity shares one request client; each onCreate reassigns it from Global.
     */
    protected static AsyncRequest asyncRequest;
    protected static Global global;
    private float density;
    protected EventBus eventBus;
    protected boolean hasMore;
    protected RequestManager imageLoadManager;
    protected Intent intent;
    protected BaseFragment lastFragment;
    protected Activity mContext;
    private SwipeBackActivityHelper mHelper;
    protected MultiRecyclerAdapter multiAdapter;
    protected RecyclerView recyclerView;
    protected MySwipeRefreshLayout refreshLayout;
    private LoadingDialog requestDialog;
    protected int screen_height;
    protected int screen_width;
    protected String simpleName;
    protected SwipeBackLayout swipeBackLayout;
    private String titleStr;
    protected TwoButtonDialog twoDialog;
    /**
     * Sent by every requestData and requestJsonData call; nothing here clears it, so subclasses
     * fill or reset it before each request.
     */
    protected HashMap<String, Object> params = new HashMap<>();
    /**
     * Paging defaults for subclasses: the first page is 1, with 20 records per page.
     */
    protected int current_page = 1;
    protected int records_of_page = 20;
    /**
     * Read only once, by initSwipeBack during onCreate, so a subclass must set it before then, for
     * example in a field initializer.
     */
    protected boolean swipeToRightEnable = true;
    /**
     * Applies to the next request only. requestData resets it to GET after sending or dropping it.
     */
    private RequestMethod requestMethod = RequestMethod.GET;
    /**
     * Used by the rationale dialogs of the permission helpers: on confirm it opens this app's
     * system settings page so the user can grant the permission there; on cancel it does nothing.
     */
    private UpgradeCallBack dialogCallback = new UpgradeCallBack() {
        @Override
        public void callback(boolean isOk) {
            if (isOk) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", BaseActivity.this.getPackageName(), null);
                intent.setData(uri);
                BaseActivity.this.startActivity(intent);
            }
        }
    };

    public abstract void initDataAfterOnCreate();

    public abstract void initViewAfterOnCreate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        this.eventBus = EventBus.getDefault();
        this.eventBus.register(this);
        this.imageLoadManager = Glide.with(this.mContext);
        this.twoDialog = new TwoButtonDialog(this);
        global = Global.getInstance(this.mContext);
        asyncRequest = global.asyncRequest();
        this.requestDialog = new LoadingDialog(this.mContext);
        // Screen size comes from stored preferences, falling back to 1080 by 1920 when none was
        // saved.
        this.screen_width = PreferManager.getInt("screen_width", 1080);
        this.screen_height = PreferManager.getInt("screen_height", 1920);
        this.density = getResources().getDisplayMetrics().density;
        StatusBarCompat.setStatusBarColor(this, R.color.theme_orange);
        // Keeps intent non-null so subclasses can read extras without a null check.
        this.intent = getIntent() == null ? new Intent() : getIntent();
        this.simpleName = getClass().getSimpleName();
        // Runs before the subclass hooks, so the gesture decision sees only views that exist
        // before initViewAfterOnCreate.
        initSwipeBack();
        // Views are built before data is loaded, so the data code can rely on them.
        initViewAfterOnCreate();
        initDataAfterOnCreate();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mHelper is set by initSwipeBack, which onCreate calls.
        if (this.mHelper != null) {
            this.mHelper.onPostCreate();
        }
    }

    /**
     * Turns the left-edge swipe-back gesture off when the layout has no tv_left back button or the
     * class name is on the touch white list; otherwise it follows swipeToRightEnable with low edge
     * sensitivity. The title bar must already be in the content view when this runs, or the
     * gesture stays off.
     */
    private void initSwipeBack() {
        this.mHelper = new SwipeBackActivityHelper(this);
        this.mHelper.onActivityCreate();
        this.swipeBackLayout = this.mHelper.getSwipeBackLayout();
        if (findViewById(R.id.tv_left) == null) {
            this.swipeBackLayout.setEnableGesture(false);
        } else if (WhiteListTouch.getPages().contains(this.simpleName)) {
            this.swipeBackLayout.setEnableGesture(false);
        } else {
            this.swipeBackLayout.setEnableGesture(this.swipeToRightEnable);
            this.swipeBackLayout.setSensitivity(this.mContext, 0.05f);
            this.swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        }
    }

    /**
     * The back key takes the same exit path as a tv_left click, through AnimUtils.toRightAnim,
     * instead of the default handling.
     */
    @Override
    public void onBackPressed() {
        AnimUtils.toRightAnim(this.mContext);
    }

    /**
     * Unchecked cast to whatever type the caller assigns to, so a wrong type fails with
     * ClassCastException at the call site rather than here; a missing id gives null.
     */
    protected <T> T $(int id) {
        return (T) findViewById(id);
    }

    protected View $V(int id) {
        return $(id);
    }

    protected <T> T $(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * Only the title-bar back button is handled here; a subclass that overrides this keeps that
     * behaviour only by calling through.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left) {
            Utils.hideSoftInput(this);
            AnimUtils.toRightAnim(this.mContext);
        }
    }

    @Override
    protected void onDestroy() {
        Utils.hideSoftInput(this);
        // Cancels queued requests tagged with this class's simple name, the same sign both request
        // methods pass, so two live instances of one activity class share the tag.
        asyncRequest.getRequestQueue().cancelBySign(this.simpleName);
        this.eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Only NETWORK_TO_ENABLE reaches netWorkAvailable; other UpdateType values are ignored.
     */
    @Subscribe
    public void onEvent(UpdateType updateType) {
        if (updateType == UpdateType.NETWORK_TO_ENABLE) {
            netWorkAvailable();
        }
    }

    protected void netWorkAvailable() {
    }

    @Subscribe
    public void onEvent(UpdateTypeModel updateTypeModel) {
        onEventCustom(updateTypeModel);
    }

    /**
     * Every UpdateTypeModel posted on the default bus lands here while the activity is registered;
     * subclasses override to react.
     */
    protected void onEventCustom(UpdateTypeModel updateTypeModel) {
    }

    protected void registerOnClickListener(BaseActivity activity, View... views) {
        for (View view : views) {
            if (view == null) {
                AlrozoLog.error("views:" + views.length);
            }
            view.setOnClickListener(activity);
        }
    }

    /**
     * Shows defaultImg while the URL loads; dontAnimate skips Glide's crossfade so the image
     * appears at once.
     */
    protected void loadImage(ImageView imageView, String url, int defaultImg) {
        this.imageLoadManager.load(url).dontAnimate().placeholder(defaultImg).into(imageView);
    }

    protected void loadCircleImage(ImageView imageView, String url, int defaultImg) {
        this.imageLoadManager.load(url).dontAnimate().transform(new GlideCircleTransform(this.mContext)).placeholder(defaultImg).into(imageView);
    }

    protected void loadResourceId(ImageView imageView, int resourceId) {
        this.imageLoadManager.load(resourceId).dontAnimate().into(imageView);
    }

    /**
     * The method applies to this request only; it is reset to GET even when the request is dropped
     * while offline.
     */
    protected void requestData(String action_url, String text, TRequestRawCallBack requestCallBack, RequestMethod method) {
        // Stored in the field because the three-argument overload reads it from there.
        this.requestMethod = method;
        requestData(action_url, text, requestCallBack);
    }

    /**
     * Offline, the callback's adapter and refresh layout are put into their error states and the
     * request is dropped, unless the URL is on the cache white list, in which case it is sent
     * anyway. A non-null text shows the shared loading dialog and attaches it to the callback.
     * Example: offline, with an unlisted URL and an empty adapter, gives a toast, the network
     * error empty view and no request.
     */
    protected void requestData(String actionUrl, String text, TRequestRawCallBack requestCallBack) {
        if (!Utils.netWorkAvailable(this.mContext)) {
            showToast(R.string.net_work_disable);
            if (requestCallBack.ptrAdapter != null && requestCallBack.ptrAdapter.isEmpty()) {
                requestCallBack.ptrAdapter.setEmptyView(ErrorViewType.NET_EXCEPTION);
            }
            if (requestCallBack.ptrLayout != null) {
                if (this.recyclerView != null) {
                    this.recyclerView.setHasFixedSize(true);
                }
                requestCallBack.ptrLayout.showRefresh(false);
                // The reload footer is shown only for a load-more, not during a pull-to-refresh.
                if (requestCallBack.ptrAdapter != null && !requestCallBack.isRefreshing) {
                    requestCallBack.ptrAdapter.setMoreView(MoreViewType.RELOAD);
                }
            }
            // URLs on the cache white list are still requested while offline
            if (!WhiteListCache.getUrls().contains(actionUrl)) {
                this.requestMethod = RequestMethod.GET;
                return;
            }
        }
        if (text != null) {
            requestCallBack.callbackDialog = this.requestDialog;
            requestCallBack.callbackDialog.showDialog(text);
        }
        asyncRequest.execute(this.simpleName, actionUrl, this.params, requestCallBack, this.requestMethod);
        // Reset after every send so a method set for one call never leaks into the next.
        this.requestMethod = RequestMethod.GET;
    }

    /**
     * Same offline handling as requestData, but the params map is serialised with Gson and sent as
     * a JSON string through executeJson; for example params {page=1} become the body {"page":1}.
     * requestMethod is not passed on here, yet it is still reset to GET.
     */
    protected void requestJsonData(String actionUrl, String text, TRequestRawCallBack requestCallBack) {
        if (!Utils.netWorkAvailable(this.mContext)) {
            showToast(R.string.net_work_disable);
            if (requestCallBack.ptrAdapter != null && requestCallBack.ptrAdapter.isEmpty()) {
                requestCallBack.ptrAdapter.setEmptyView(ErrorViewType.NET_EXCEPTION);
            }
            if (requestCallBack.ptrLayout != null) {
                if (this.recyclerView != null) {
                    this.recyclerView.setHasFixedSize(true);
                }
                requestCallBack.ptrLayout.showRefresh(false);
                if (requestCallBack.ptrAdapter != null && !requestCallBack.isRefreshing) {
                    requestCallBack.ptrAdapter.setMoreView(MoreViewType.RELOAD);
                }
            }
            if (!WhiteListCache.getUrls().contains(actionUrl)) {
                this.requestMethod = RequestMethod.GET;
                return;
            }
        }
        if (text != null) {
            requestCallBack.callbackDialog = this.requestDialog;
            requestCallBack.callbackDialog.showDialog(text);
        }
        String data = new Gson().toJson(this.params);
        asyncRequest.executeJson(this.simpleName, actionUrl, data, requestCallBack);
        this.requestMethod = RequestMethod.GET;
    }

    protected void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            WeToast.showToast(text);
        }
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * Sets the title and shows the back button wired to onClick; without the standard title bar it
     * shows a toast and stops.
     */
    protected void backWithTitle(String text) {
        this.titleStr = text;
        TextView textView = (TextView) findViewById(R.id.tv_title);
        if (textView == null) {
            showToast("未引入标准的TitleBar布局文件");
            return;
        }
        textView.setText(text);
        getLeftTV().setOnClickListener(this);
    }

    protected View setTitleStr(String text) {
        this.titleStr = text;
        TextView textView = (TextView) findViewById(R.id.tv_title);
        if (textView == null) {
            showToast("未引入标准的TitleBar布局文件");
            return null;
        }
        textView.setText(text);
        // INVISIBLE: the back button is hidden but keeps its space, so the title stays
        // in place.
        getLeftTV().setVisibility(View.INVISIBLE);
        return textView;
    }

    /**
     * Makes the back button visible as a side effect and returns it, or null when the layout has
     * none.
     */
    protected TextView getLeftTV() {
        TextView textView = (TextView) findViewById(R.id.tv_left);
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
        }
        return textView;
    }

    /**
     * Sets and shows the right-hand action text; returns null after a toast when the title bar is
     * missing.
     */
    protected TextView getRightTV(String text) {
        TextView textView = (TextView) findViewById(R.id.tv_right);
        if (textView == null) {
            showToast("未引入标准的TitleBar布局文件");
            return null;
        }
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        return textView;
    }

    /**
     * Converts dp to pixels by truncation: at density 3.0, dp(16) is 48; at 1.5, dp(3) gives 4.5,
     * cut to 4.
     */
    protected int dp(int value) {
        return (int) (this.density * value);
    }

    /**
     * Returns false when there is nothing to ask: an empty name, Android below 6.0 (M), or the
     * permission already granted. Otherwise it returns true after either the rationale dialog,
     * when the system says to explain, or a system request whose result comes back under
     * requestCode.
     */
    public boolean queryPession(String PessionName, int requestCode, String toast) {
        if (TextUtils.isEmpty(PessionName) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, PessionName) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, PessionName)) {
            this.twoDialog.showDialog(toast, this.dialogCallback);
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{PessionName}, requestCode);
        return true;
    }

    /**
     * Same prompt logic as queryPession but reports nothing back; a request for either storage
     * permission asks for read and write together.
     */
    public void readFilePre(String PessionName, int requestCode, String toast) {
        if (ContextCompat.checkSelfPermission(this.mContext, PessionName) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.mContext, PessionName)) {
                this.twoDialog.showDialog(toast, this.dialogCallback);
            } else if (PessionName.equals("android.permission.READ_EXTERNAL_STORAGE") || PessionName.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                // storage permissions are always requested together
                ActivityCompat.requestPermissions(this.mContext, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            } else {
                ActivityCompat.requestPermissions(this.mContext, new String[]{PessionName}, requestCode);
            }
        }
    }
}

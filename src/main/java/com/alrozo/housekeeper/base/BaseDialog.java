/*
 * Serves as the base for the app's dialogs: each constructor sets the layout and then runs shared
 * setup, which reads the stored screen size, fetches Global, calls the subclass's
 * initViewAfterOnCreate and sizes the window. Options choose full width versus 95 percent of the
 * display and whether the window sits at the bottom. Small helpers cover view lookup, Glide
 * loading, click wiring and toasts.
 */
package com.alrozo.housekeeper.base;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.readwrite.PreferManager;
import com.alrozo.housekeeper.util.Global;
import com.alrozo.housekeeper.util.WeToast;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    protected Global global;
    protected int screen_height;
    protected int screen_width;
    protected Context mContext = null;
    /**
     * Both flags are read by createDialog, which is why the constructors assign them before it
     * runs.
     */
    private boolean fullScreen = false;
    private boolean bottom = false;

    public abstract void initViewAfterOnCreate();

    /**
     * The layout is set before createDialog so initViewAfterOnCreate can find its views.
     */
    public BaseDialog(Context context, int layoutResId) {
        super(context, R.style.dialog_style);
        this.mContext = context;
        setContentView(layoutResId);
        createDialog();
    }

    public BaseDialog(Context context, int layoutResId, boolean isFullScreen) {
        super(context, R.style.dialog_style);
        this.fullScreen = isFullScreen;
        this.mContext = context;
        setContentView(layoutResId);
        createDialog();
    }

    public BaseDialog(Context context, int layoutResId, boolean isFullScreen, boolean align_bottom) {
        super(context, R.style.dialog_style);
        this.fullScreen = isFullScreen;
        this.mContext = context;
        this.bottom = align_bottom;
        setContentView(layoutResId);
        createDialog();
    }

    /**
     * Runs inside the constructor, so initViewAfterOnCreate executes before any subclass field
     * initializer or constructor body, which may overwrite fields it sets. Touching outside never
     * closes the dialog. Example: a 1080-pixel-wide display gives a width of 1080 when full
     * screen, else 1026.
     */
    private void createDialog() {
        this.screen_width = PreferManager.getInt("screen_width", 1080);
        this.screen_height = PreferManager.getInt("screen_height", 1920);
        setCanceledOnTouchOutside(false);
        initDlgData();
        initViewAfterOnCreate();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = this.mContext.getResources().getDisplayMetrics();
        if (this.fullScreen) {
            lp.width = d.widthPixels;
        } else {
            lp.width = (int) (d.widthPixels * 0.95d);
        }
        dialogWindow.setAttributes(lp);
        if (this.bottom) {
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
    }

    protected void loadResourceId(ImageView imageView, int resourceId) {
        Glide.with(this.mContext).load(resourceId).dontAnimate().into(imageView);
    }

    /**
     * Each view gets the dialog as its click listener; every view passed must be non-null.
     */
    protected void registerOnClickListener(BaseDialog dialog, View... views) {
        for (View view : views) {
            view.setOnClickListener(dialog);
        }
    }

    protected void loadImage(ImageView imageView, String url) {
        Glide.with(this.mContext).load(url).dontAnimate().into(imageView);
    }

    private void initDlgData() {
        this.global = Global.getInstance(this.mContext);
    }

    protected <T> T $(int id) {
        return (T) findViewById(id);
    }

    protected View $V(int id) {
        return $(id);
    }

    protected TextView $TV(int id) {
        return $(id);
    }

    protected RecyclerView $RV(int id) {
        return $(id);
    }

    protected void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            WeToast.showToast(text);
        }
    }

    protected void showToast(int resId) {
        showToast(this.mContext.getString(resId));
    }

    /**
     * Does nothing by default; subclasses override it to handle clicks wired by
     * registerOnClickListener.
     */
    @Override
    public void onClick(View v) {
    }
}

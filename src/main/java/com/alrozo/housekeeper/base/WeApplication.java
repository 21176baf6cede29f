/*
 * Sets up process-wide state at start-up: it stores the singleton, saves the version and screen
 * sizes to preferences, tracks the resumed activity through lifecycle callbacks and registers on
 * the default EventBus. Static getters expose the instance, the top activity and the server chosen
 * through UserManager, from which the base URLs are derived. UpdateTypeModel events either start a
 * download of a new version or send the user back to the login screen.
 */
package com.alrozo.housekeeper.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.alrozo.housekeeper.enums.ApiType;
import com.alrozo.housekeeper.enums.UpdateType;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.models.UpdateTypeModel;
import com.alrozo.housekeeper.models.UpgradeInfo;
import com.alrozo.housekeeper.readwrite.PreferManager;
import com.alrozo.housekeeper.readwrite.DownloadAsyncTask;
import com.alrozo.housekeeper.start.LoginActivity;
import com.alrozo.housekeeper.util.Global;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;

/**
 * The app's Application: keeps the instance and the resumed activity, saves the app's version and
 * screen size, names the API server, and answers the app-wide events (new version download,
 * expired login).
 */
public class WeApplication extends Application {

    /**
     * Set in onCreate; it is null before that.
     */
    private static WeApplication instance;
    /**
     * Written only by the lifecycle callbacks below.
     */
    private static Activity topActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that getInstance is non-null for the rest of onCreate.
        instance = this;
        GalleryFinal.init(this);
        // Saved once here for the requests, screens and dialogs that read them.
        UserManager.saveVersionName(UserManager.versionName());
        UserManager.saveVersionCode(String.valueOf(UserManager.versionCode()));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        PreferManager.setInt("screen_width", metrics.widthPixels);
        PreferManager.setInt("screen_height", metrics.heightPixels);
        // Looks up the platform's status bar height by its resource name and saves it in pixels.
        int statusBar = getResources().getIdentifier("status_bar_height", "dimen", "android");
        PreferManager.setInt("status_bar_height", getResources().getDimensionPixelSize(statusBar));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The activity resumed most recently is the one kept.
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the paused activity is the one recorded, so a pause that
                // arrives after another activity has resumed leaves the newer one in place.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Registering makes onEvent receive UpdateTypeModel posts on the default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTerminate() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onTerminate();
    }

    public static WeApplication getInstance() {
        return instance;
    }

    /**
     * The resumed activity, or null between two screens.
     */
    public static Activity topActivity() {
        return topActivity;
    }

    /**
     * The server chosen by UserManager.setUrlType, ONLINE when none was chosen.
     */
    public static ApiType apiUrlType() {
        // ONLINE is passed as the value to use when no server type has been saved.
        return UserManager.baseUrlType(ApiType.ONLINE);
    }

    public static boolean onLine() {
        return apiUrlType() == ApiType.ONLINE;
    }

    public static String apiTypeUrl() {
        return apiUrlType().baseUrl();
    }

    public static String apiH5BaseUrl() {
        return apiUrlType().h5BaseUrl();
    }

    /**
     * 图片多选: at most 9 pictures.
     */
    public static FunctionConfig getFunctionConfig() {
        return new FunctionConfig.Builder().setMutiSelectMaxSize(9).build();
    }

    @Subscribe
    public void onEvent(UpdateTypeModel updateTypeModel) {
        // For this type, data must be an UpgradeInfo; any other type makes the cast throw
        // ClassCastException.
        if (updateTypeModel.updateType == UpdateType.DOWNLOAD_ALROZO_NEWVESION) {
            new DownloadAsyncTask(this, (UpgradeInfo) updateTypeModel.data).execute();
        } else if (updateTypeModel.updateType == UpdateType.RELOGIN_FOR_TOKEN) {
            // The session ends as a log out does: user data cleared, then the login form.
            Global.getInstance(this).setLogin(false);
            // NEW_TASK is needed to start an activity from an Application context. CLEAR_TASK
            // together with it removes the existing activities, so the login screen stands alone
            // and back can't return to them.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}

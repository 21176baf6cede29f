package com.alrozo.housekeeper.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.base.BaseFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the main screen for a logged-in seed user and finds its tab fragments.
 */
final class MainScreen {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    /** Logs the user in, opens MainActivity and waits for the home menu from the server. */
    MainScreen(String phone, String shopId) {
        TestSupport.login(phone, shopId);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestSupport.idleUntil(() -> menu().getAdapter().getItemCount() > 0);
    }

    RecyclerView menu() {
        return activity.findViewById(R.id.rv_home_menu);
    }

    /** The added fragment of this class, or null. */
    <T extends BaseFragment> T frag(Class<T> clazz) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (clazz.isInstance(f)) {
                return clazz.cast(f);
            }
        }
        return null;
    }

    /** The one tab fragment shown once the pending switch is done. */
    Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                if (shown != null) {
                    throw new AssertionError("two fragments shown: " + shown + ", " + f);
                }
                shown = f;
            }
        }
        return shown;
    }

    void close() {
        controller.pause().stop().destroy();
    }
}

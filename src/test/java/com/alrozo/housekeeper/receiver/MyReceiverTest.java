/*
 * Robolectric tests of what happens when a push notification is opened: the app should start the
 * main screen and a web page screen whose url is the H5 base plus the push's url, and the page
 * should load that url with the session token appended. Each test starts logged in and with two
 * static flags cleared. openPush sends the push service's broadcast and drains the main looper, so
 * the app's handling has run before started() collects the screens that were launched. The second
 * test repeats this with the main screen already running, then with a page screen already open.
 */
package com.alrozo.housekeeper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.main.MainActivity;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.other.H5NativeActivity;
import com.alrozo.housekeeper.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /**
     * Base the app is expected to put in front of a push url, e.g. "lockDetail?id=1001" becomes H5
     * + "lockDetail?id=1001".
     */
    private static final String H5 = "https://app.example/#/";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void session() {
        // Each test runs in a logged-in session, which the token checks below rely on.
        TestSupport.login("13800138001", "S001");
        // Statics other tests may have left set: no main screen and no web page in front.
        Global.getInstance(app).setMainStarted(false);
        H5NativeActivity.isForeground = false;
    }

    /** Sends the push service's "notification opened" broadcast with this url in its EXTRA json. */
    private void openPush(String url) {
        // The url is spliced into the json text as is, so it must not contain quotes or
        // backslashes.
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"" + url + "\"}");
        app.sendBroadcast(intent);
        // Delivering the broadcast and anything it posts only happens when the main looper is
        // idled, so callers can check started screens right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screens started (from the application when from is null), by class name. */
    private static Map<String, Intent> started(Activity from) {
        Map<String, Intent> started = new HashMap<>();
        Intent next;
        // Pops recorded start intents one by one until none are left, so each call consumes them
        // and a second call sees only newer starts.
        while ((next = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity()) != null) {
            // Intents without a component cannot be keyed by class and are skipped; a second start
            // of the same class overwrites the first.
            if (next.getComponent() != null) {
                started.put(next.getComponent().getClassName(), next);
            }
        }
        return started;
    }

    private static String loaded(H5NativeActivity activity) {
        // Robolectric's shadow records the url last passed to the page's WebView.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void openedPushStartsMainAndTheWebPage() {
        openPush("lockDetail?id=1001");
        Map<String, Intent> started = started(null);
        assertNotNull(started.get(MainActivity.class.getName()));
        Intent page = started.get(H5NativeActivity.class.getName());
        // The intent carries the url without a token; the token is only expected once the page
        // screen loads it.
        assertEquals(H5 + "lockDetail?id=1001", page.getStringExtra("url"));
        H5NativeActivity activity = Robolectric.buildActivity(H5NativeActivity.class, page).setup().get();
        assertTrue(loaded(activity).startsWith(H5 + "lockDetail?id=1001&token=" + UserManager.token()));
    }

    @Test
    public void withMainRunningThePushOpensAPageOrLoadsInTheOpenOne() {
        // With main set up and resumed, the started page is looked up on main's shadow, not the
        // application's.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        openPush("notice?id=1");
        Intent page = started(main.get()).get(H5NativeActivity.class.getName());
        assertEquals(H5 + "notice?id=1", page.getStringExtra("url"));

        ActivityController<H5NativeActivity> web = Robolectric.buildActivity(H5NativeActivity.class, page).setup();
        openPush("notice?id=2");
        // The second push is judged by the url the already open page last loaded, with a token
        // appended.
        assertTrue(loaded(web.get()).startsWith(H5 + "notice?id=2&token="));
        // Takes both screens through pause, stop and destroy in that order.
        web.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}

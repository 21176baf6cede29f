package com.alrozo.housekeeper.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.main.MainActivity;
import com.alrozo.housekeeper.main.mine.MineAboutActivity;
import com.alrozo.housekeeper.other.H5NativeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Leaves no screen registered on the event bus for later tests. */
    @After
    public void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void swipeFromLeftEdgeClosesScreensWithBackArrowAndH5OnlyAtItsEntryPage() {
        TestSupport.login("13800138001", "S001");
        assertFalse(TestSupport.swipeRight(open(MainActivity.class, null)));
        assertTrue(TestSupport.swipeRight(open(MineAboutActivity.class, null)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5NativeActivity.class).putExtra("url", "https://app.example/#/collect?");
        H5NativeActivity h5 = open(H5NativeActivity.class, intent);
        WebView web = h5.findViewById(R.id.webView);
        String entry = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, entry + "&next=1");
        assertFalse(TestSupport.swipeRight(h5));
        shadowOf(web).getWebViewClient().onPageFinished(web, entry);
        assertTrue(TestSupport.swipeRight(h5));
    }
}

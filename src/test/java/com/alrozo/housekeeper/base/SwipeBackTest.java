/*
 * Checks the swipe from the left edge on three kinds of screen: the main screen must stay open,
 * the about screen must finish, and the H5 screen must finish only while it shows its entry page.
 * Every check goes through TestSupport.swipeRight, which drags a finger to mid-screen and reports
 * whether the activity is finishing afterwards; screens are opened through the OpenedScreens rule.
 */
package com.alrozo.housekeeper.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alrozo.housekeeper.OpenedScreens;
import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.main.MainActivity;
import com.alrozo.housekeeper.main.mine.MineAboutActivity;
import com.alrozo.housekeeper.other.H5NativeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    @Test
    public void swipeFromLeftEdgeClosesScreensWithBackArrowAndH5OnlyAtItsEntryPage() {
        // The login saves the token, user and shop that the screens behind the login read when
        // they open.
        TestSupport.login("13800138001", "S001");
        assertFalse(TestSupport.swipeRight(screens.open(MainActivity.class, null).get()));
        assertTrue(TestSupport.swipeRight(screens.open(MineAboutActivity.class, null).get()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5NativeActivity.class).putExtra("url", "https://app.example/#/collect?");
        H5NativeActivity h5 = screens.open(H5NativeActivity.class, intent).get();
        WebView web = h5.findViewById(R.id.webView);
        // The entry page is taken as whatever URL the web view was last asked to load, so the test
        // does not depend on how the screen rewrites the url extra.
        String entry = shadowOf(web).getLastLoadedUrl();
        // Reporting a finished page that differs from the entry makes the screen count as
        // navigated deeper, so the swipe that follows must leave it open.
        shadowOf(web).getWebViewClient().onPageFinished(web, entry + "&next=1");
        assertFalse(TestSupport.swipeRight(h5));
        // Reporting the entry URL again puts the screen back at its start, where the same swipe
        // closes it.
        shadowOf(web).getWebViewClient().onPageFinished(web, entry);
        assertTrue(TestSupport.swipeRight(h5));
    }
}

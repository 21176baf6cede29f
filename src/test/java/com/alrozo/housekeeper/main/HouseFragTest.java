/*
 * Tests the house tab's web page: the collect URL it loads with token, shop, user and platform,
 * the JavaScript bridge named "app", the network and failure views after a failed load, a reload
 * for a newly picked shop, and how file-chooser and bridge requests are answered from the gallery,
 * the camera and the QR scanner. Results go back to the activity through Robolectric's
 * receiveResult, and camera output is written to the file named in the capture intent, resolved by
 * FakeMediaProvider. Answers that come later are awaited with TestSupport.idleUntil, which keeps
 * idling the main looper until its condition holds.
 */
package com.alrozo.housekeeper.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.StubServer;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.base.WeApplication;
import com.alrozo.housekeeper.main.frag.HouseFrag;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.other.FakeMediaProvider;
import com.alrozo.housekeeper.other.H5NativeActivity;
import com.alrozo.housekeeper.other.NativeH5Interface;
import com.alrozo.housekeeper.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

import co.tallatia.soltag.TagContainerLayout;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HouseFragTest {

    private MainScreen screen;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void close() {
        if (screen != null) {
            screen.close();
        }
    }

    private View view(int id) {
        return screen.activity.findViewById(id);
    }

    /** Opens the house tab and returns the web view of the fragment it shows. */
    private WebView houseTab() {
        // shown() idles the main looper first, so the tab switch this tap starts has finished
        // before the cast.
        TestSupport.click(view(R.id.tv_house));
        HouseFrag house = (HouseFrag) screen.shown();
        return house.getView().findViewById(R.id.webView);
    }

    private String collectUrl(String shopId) throws Exception {
        // Expected URL prefix: the token is URL-encoded because it travels as a query value, and
        // userId is fixed at 10001, which holds for both tests here because both log in as
        // 13800138001. The value after version= is left open because only the prefix is compared.
        return WeApplication.apiH5BaseUrl() + "collect?token=" + URLEncoder.encode(UserManager.token(), "UTF-8")
                + "&shopId=" + shopId + "&userId=10001&version=";
    }

    @Test
    public void houseTabLoadsCollectPageWithBridgeAndRetryViews() throws Exception {
        screen = new MainScreen("13800138001", "S001");
        WebView web = houseTab();
        String url = shadowOf(web).getLastLoadedUrl();
        // startsWith and endsWith together pin everything except the middle, where the version
        // value and anything else before the platform part may vary.
        assertTrue(url, url.startsWith(collectUrl("S001")));
        assertTrue(url, url.endsWith("&platform=android"));

        // the page calls the native side through the "app" object
        NativeH5Interface app = (NativeH5Interface) shadowOf(web).getJavascriptInterface("app");
        // Clearing first makes sure the intent read below is the one started by the bridge call.
        shadowOf(screen.activity).clearNextStartedActivities();
        // The argument is appended to the collectDetail page URL, so "?houseId=7" opens the H5
        // base URL plus "collectDetail?houseId=7".
        app.goCollectDetail("?houseId=7");
        Intent detail = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(H5NativeActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(WeApplication.apiH5BaseUrl() + "collectDetail?houseId=7", detail.getStringExtra("url"));

        // a failed load shows the network or the failure view; a tap on it hides it again
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A host-lookup error shows only the network view and leaves the failure view hidden.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals(View.VISIBLE, view(R.id.network_view).getVisibility());
        assertEquals(View.GONE, view(R.id.load_fail_view).getVisibility());
        // A tap on the network view's text hides that view again.
        TestSupport.click(view(R.id.tv_network));
        assertEquals(View.GONE, view(R.id.network_view).getVisibility());
        // A connection error shows the failure view instead, which has its own retry text.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
        assertEquals(View.VISIBLE, view(R.id.load_fail_view).getVisibility());
        TestSupport.click(view(R.id.tv_fail));
        assertEquals(View.GONE, view(R.id.load_fail_view).getVisibility());
        // After both retry taps the web view is still pointed at the original collect URL.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anotherShopRebuildsHousePageForIt() throws Exception {
        screen = new MainScreen("13800138001", "S001");
        houseTab();
        // Back on the house tab returns to home, whose title opens the shop panel.
        screen.activity.onBackPressed();
        TestSupport.click(view(R.id.layout_home_title));
        TestSupport.click(((TagContainerLayout) view(R.id.container_home_store)).getChildAt(1));
        // Opening the tab again after the shop change gives a URL built for S002.
        String url = shadowOf(houseTab()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(collectUrl("S002")));
    }

    /** Shows the page's file chooser and taps one choice of the photo dialog. */
    private AtomicReference<Uri[]> choose(WebView web, int choice) {
        // answer receives what the page would get through its file-chooser callback.
        AtomicReference<Uri[]> answer = new AtomicReference<>();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Returning true means the app takes over the chooser; the file-chooser parameters are
        // passed as null here.
        assertTrue(chrome.onShowFileChooser(web, answer::set, null));
        // The photo dialog is the latest dialog shown, and its choice views are tapped by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestSupport.click(dialog.findViewById(choice));
        return answer;
    }

    /** Writes a real JPEG picture where the camera intent asks for it. */
    private static File takePhoto(Intent camera) throws Exception {
        // FakeMediaProvider maps the content URI from EXTRA_OUTPUT to a file on disk.
        File photo = FakeMediaProvider.fileOf(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 bitmap saved as JPEG at quality 90 gives a small file that decodes as a
            // real image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    @Test
    public void fileChooserAnswersPageFromGalleryOrCamera() throws Exception {
        FakeMediaProvider.install();
        screen = new MainScreen("13800138001", "S001");
        WebView web = houseTab();
        ShadowActivity shadow = shadowOf(screen.activity);

        AtomicReference<Uri[]> answer = choose(web, R.id.tv_pick_photo);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked image comes back as the result's data URI and reaches the page as a one-element
        // array.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer.get());

        // The cancel choice shows a toast and answers the page with an empty array, so the page is
        // not left waiting.
        answer = choose(web, R.id.tv_cancel);
        assertEquals("取消获取图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, answer.get().length);
        AtomicReference<Uri[]> backedOut = new AtomicReference<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, backedOut::set, null);
        // Backing out of the dialog also answers with an empty array, but only after the main
        // looper has run, so the check has to wait.
        ShadowDialog.getLatestDialog().onBackPressed();
        TestSupport.idleUntil(() -> backedOut.get() != null && backedOut.get().length == 0);

        answer = choose(web, R.id.tv_take_photo);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = takePhoto(camera);
        // The result carries no data because the camera writes its picture to the EXTRA_OUTPUT
        // file.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        final AtomicReference<Uri[]> cameraAnswer = answer;
        TestSupport.idleUntil(() -> cameraAnswer.get() != null);
        File sent = new File(cameraAnswer.get()[0].getPath());
        // The page receives a new, non-empty file made from the photo, not the photo file itself.
        assertNotEquals(photo, sent);
        assertTrue(sent.length() > 0);
    }

    @Test
    public void bridgeGetsCameraAndScannerResultsOnHouseTab() throws Exception {
        FakeMediaProvider.install();
        screen = new MainScreen("13800138001", "S001");
        WebView web = houseTab();
        NativeH5Interface app = (NativeH5Interface) shadowOf(web).getJavascriptInterface("app");
        ShadowActivity shadow = shadowOf(screen.activity);
        // The bridge answers the camera by loading "javascript:" followed by the given callback
        // name and the file path in single quotes.
        app.openCamera("cb");
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        File photo = takePhoto(camera);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:cb('"));
        String url = shadowOf(web).getLastLoadedUrl();
        // The path lies between the prefix and the closing quote and parenthesis, for example
        // "javascript:cb('/a/b.jpg')" gives "/a/b.jpg".
        File sent = new File(url.substring("javascript:cb('".length(), url.length() - 2));
        assertNotEquals(photo, sent);
        assertTrue(sent.length() > 0);

        // This bridge call starts the QR scanner for a result.
        app.indentifyMac();
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        // The scanner's own result code with the qr_scan_result extra is passed straight to the
        // page's identifyQrcodeFinished function.
        shadow.receiveResult(scan, CaptureActivity.RESULT_CODE_QR_SCAN, new Intent().putExtra("qr_scan_result", "A1B2C3D4E5F6"));
        assertEquals("javascript:identifyQrcodeFinished('A1B2C3D4E5F6')", shadowOf(web).getLastLoadedUrl());
    }
}

/*
 * Robolectric tests of H5NativeActivity: its WebView page and the NativeH5Interface registered on
 * it as "app". Each test logs in, opens the activity on PAGE, and destroys it afterwards. Bridge
 * methods are called directly, and results are read from the shadow WebView's last loaded URL
 * (javascript: calls back into the page), from started intents, toasts and dialogs. File-chooser
 * tests go through WebChromeClient.onShowFileChooser with FakeMediaProvider as the media store.
 * The QR test drives CaptureActivity with a generated NV21 camera frame.
 */
package com.alrozo.housekeeper.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrozo.housekeeper.R;
import com.alrozo.housekeeper.TestSupport;
import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class H5NativeActivityTest {

    /**
     * Ends with "?" so the activity appends its query parameters straight after it, as the first
     * test checks.
     */
    private static final String PAGE = "https://app.example/#/collect?";
    /**
     * A picture served by the test server's files folder, used as a download that succeeds.
     */
    private static final String ICON = TestSupport.BASE + "files/icon_menu.png";

    private ActivityController<H5NativeActivity> controller;
    private H5NativeActivity activity;

    @Before
    public void open() {
        TestSupport.login("13800138001", "S001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5NativeActivity.class).putExtra("url", PAGE);
        controller = Robolectric.buildActivity(H5NativeActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Leaves no screen in front or registered on the event bus for later tests. */
    @After
    public void close() {
        // Lifecycle steps run in order so the activity leaves the front and unregisters before the
        // next test opens its own.
        controller.pause().stop().destroy();
    }

    private WebView web() {
        return activity.findViewById(R.id.webView);
    }

    private NativeH5Interface bridge() {
        // "app" is the name under which the activity exposes the bridge to the page.
        return (NativeH5Interface) shadowOf(web()).getJavascriptInterface("app");
    }

    private String loaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Writes a real PNG picture of this size to path. */
    private static String png(String path, int width, int height) throws Exception {
        // Parent folders are created first because the camera output path may not exist yet.
        new File(path).getParentFile().mkdirs();
        // A new TYPE_INT_RGB image is all black; only a real decodable PNG is needed for the
        // compression step.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(path));
        return path;
    }

    @Test
    public void pageLoadsWithParamsSetsTitlesAndGoesBackThroughHistory() throws Exception {
        // The URL must carry token, shopId and userId in that order right after the "?", and end
        // with platform=android.
        assertTrue(loaded().startsWith(PAGE + "token=" + UserManager.token() + "&shopId=S001&userId=10001&"));
        assertTrue(loaded().endsWith("&platform=android"));
        View titleBar = activity.findViewById(R.id.layout_title);
        // The title bar stays hidden until the page sets a title through the bridge.
        assertEquals(View.GONE, titleBar.getVisibility());

        bridge().setNavTitle("房源详情");
        TestSupport.idleUntil(() -> titleBar.getVisibility() == View.VISIBLE);
        assertEquals("房源详情", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // A page callback asked for on the bridge's own thread reaches the WebView on the UI thread.
        NativeH5Interface bridge = bridge();
        // callbackJS is called off the UI thread. Just after join the URL is not yet loaded,
        // because the load is posted to the UI thread; idling delivers it.
        Thread bridgeThread = new Thread(() -> bridge.callbackJS("onDone"));
        bridgeThread.start();
        bridgeThread.join();
        assertFalse(loaded().equals("javascript:onDone()"));
        TestSupport.idleUntil(() -> loaded().equals("javascript:onDone()"));

        // Two history entries make the WebView able to go back, so appGoBack goes back one entry
        // and does not finish the screen.
        shadowOf(web()).pushEntryToHistory(PAGE);
        shadowOf(web()).pushEntryToHistory(PAGE + "detail");
        bridge().appGoBack();
        TestSupport.idleUntil(() -> shadowOf(web()).getGoBackInvocations() == 1);
        assertFalse(activity.isFinishing());

        // A page with unsaved input asks first; without history back closes the screen.
        bridge().setNavTitle("添加收房");
        // With this title set, back press shows a confirm dialog instead of closing; only its sure
        // button finishes the activity.
        activity.onBackPressed();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        TestSupport.idleUntil(activity::isFinishing);
    }

    @Test
    public void bridgeDialsAndCallsNumbers() {
        // callFromNative opens the dialer without any permission, while callMerchant first
        // requests CALL_PHONE and starts ACTION_CALL only once it is granted.
        bridge().callFromNative("13900001111");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900001111", dial.getDataString());

        bridge().callMerchant("13900002222");
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        bridge().callMerchant("13900002222");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900002222", call.getDataString());
    }

    @Test
    public void galleryPicturesAreUploadedAndHandedToThePage() throws Exception {
        String stamp = String.valueOf(System.nanoTime());
        FakeMediaProvider.install(FakeMediaProvider.file("h5_a.jpg", "h5-a-" + stamp),
                FakeMediaProvider.file("h5_b.jpg", "h5-b-" + stamp));
        // A one-slot array keeps the value passed to the chooser callback.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_photo));

        TestSupport.idleUntil(() -> loaded().startsWith("javascript:selectedImages('"));
        // Strips the prefix and the trailing "')" (two characters):
        // javascript:selectedImages('["u1","u2"]') leaves ["u1","u2"].
        String json = loaded().substring("javascript:selectedImages('".length(), loaded().length() - 2);
        JSONArray urls = new JSONArray(json);
        assertEquals(2, urls.length());
        String[] contents = new String[2];
        for (int i = 0; i < 2; i++) {
            // Each returned URL is fetched again by its path below BASE, so the server is shown to
            // hold what the files contained.
            contents[i] = TestSupport.get(urls.getString(i).substring(TestSupport.BASE.length()), null);
        }
        // Sorted because the upload order is not fixed.
        Arrays.sort(contents);
        assertArrayEquals(new String[]{"h5-a-" + stamp, "h5-b-" + stamp}, contents);
        // Gallery pictures reach the page through selectedImages, so the file input itself is
        // answered with an empty array.
        assertEquals(0, chosen[0].length);
    }

    @Test
    public void cameraPicturesReachThePageCompressed() throws Exception {
        // The page's file input: camera, then the compressed copy goes to the input.
        FakeMediaProvider.install();
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Writes a 64x48 PNG at the path registered for the camera output, standing for the shot,
        // before result code -1 (RESULT_OK) is delivered.
        String photo = png(FakeMediaProvider.inserted.get(0).getAsString(MediaStore.MediaColumns.DATA), 64, 48);
        shadowOf(activity).receiveResult(capture.intent, -1, null);
        TestSupport.idleUntil(() -> chosen[0] != null);
        File copy = new File(chosen[0][0].getPath());
        assertTrue(copy.length() > 0);
        // A different path shows the input got a compressed copy rather than the camera file
        // itself.
        assertFalse(copy.getPath().equals(photo));

        // The bridge's camera call: the compressed picture's path goes to the named callback.
        bridge().openCamera("onPhoto");
        capture = shadowOf(activity).getNextStartedActivityForResult();
        // fileOf maps the content address in EXTRA_OUTPUT back through its id to the inserted DATA
        // path.
        String output = png(FakeMediaProvider.fileOf(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 64, 48);
        shadowOf(activity).receiveResult(capture.intent, -1, null);
        TestSupport.idleUntil(() -> loaded().startsWith("javascript:onPhoto('"));
        String path = loaded().substring("javascript:onPhoto('".length(), loaded().length() - 2);
        assertTrue(new File(path).length() > 0);
        assertFalse(path.equals(output));

        // With no camera app the page's input gets an empty answer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri[][] none = new Uri[1][];
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), value -> none[0] = value, null);
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo));
        assertEquals(0, none[0].length);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    @Test
    public void savedImagesAreWrittenAndAnnounced() {
        // Saving downloads ICON, toasts success, and broadcasts a media scan whose data points at
        // a non-empty file.
        bridge().saveImgs(new String[]{ICON});
        TestSupport.idleUntil(() -> toastIs("图片已保存到相册"));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertTrue(new File(scan.getData().getPath()).length() > 0);

        // A URL the server lacks must end in the failure toast.
        bridge().saveImgs(new String[]{TestSupport.BASE + "files/no_such_picture.png"});
        TestSupport.idleUntil(() -> toastIs("图片保存失败"));
    }

    @Test
    public void qrPictureIsSavedAfterConfirmation() {
        bridge().saveQRCode(ICON);
        // The confirm dialog appears synchronously on the call, before any idling.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否将邀请二维码保存到手机", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        TestSupport.click(dialog.findViewById(R.id.tv_sure));
        TestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("二维码已保存到 ："));
        // The toast text after the prefix is the saved file's path.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("二维码已保存到 ：".length()));
        assertEquals("rentkeeper.jpg", saved.getName());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void lockQrCodeIsScannedAndOnlyMacCodesAccepted() throws Exception {
        bridge().indentifyMac();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // 10003 is the request code the result must come back under for the page callback to run.
        assertEquals(10003, scan.requestCode);

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The frame is built at the camera's preview size so the decoder reads it as a full frame.
        Camera.Size size = capture.getCamera().getParameters().getPreviewSize();
        shadowOf(capture.getCamera()).invokePreviewCallback(frame("A1B2C3D4E5F6", size.width, size.height));
        assertTrue(capture.isFinishing());
        // Result code 161 with the scanned text is handed back to H5NativeActivity as if the
        // scanner had returned.
        assertEquals(161, shadowOf(capture).getResultCode());
        shadowOf(activity).receiveResult(scan.intent, 161, shadowOf(capture).getResultIntent());
        assertEquals("javascript:identifyQrcodeFinished('A1B2C3D4E5F6')", loaded());

        bridge().indentifyMac();
        scan = shadowOf(activity).getNextStartedActivityForResult();
        // A scanned URL that is not a lock code gives the page an empty string and a rescan toast.
        shadowOf(activity).receiveResult(scan.intent, 161, new Intent().putExtra("qr_scan_result", "https://example.com/x"));
        assertEquals("javascript:identifyQrcodeFinished('')", loaded());
        assertEquals("没有找到二维码对应的门锁，点击重新扫描", ShadowToast.getTextOfLatestToast());
    }

    /** An NV21 camera frame showing a QR code of text in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is 20 pixels smaller than the shorter side, leaving a 10-pixel margin: at
        // 640x480, side is 460, left 90 and top 10.
        int side = Math.min(width, height) - 20;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full Y plane plus interleaved VU at quarter size, so width*height*3/2
        // bytes; at 640x480 that is 460800.
        byte[] data = new byte[width * height * 3 / 2];
        // Every byte starts at 255, so the Y plane is white and only the code's dark modules are
        // drawn into it.
        Arrays.fill(data, (byte) 255);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    // A dark module sets the luma byte at row (top + y), column (left + x) to 0;
                    // the VU bytes are left alone.
                    data[(top + y) * width + left + x] = 0;
                }
            }
        }
        return data;
    }
}

package com.alrozo.housekeeper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alrozo.housekeeper.manager.UserManager;
import com.alrozo.housekeeper.models.UserInfo;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared test steps: wait for the server's answer on the main looper, and log a seed user in
 * through the server so that screens behind the login can be opened.
 */
public final class TestSupport {

    public static final String BASE = "https://app.example/manage/";

    private TestSupport() {
    }

    /**
     * Idles the main looper until the condition holds, for at most 15 seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached in time");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Uptime of the last tap; the clock starts again in each test, the app's tap guard does not. */
    private static long lastTap;

    /**
     * Taps the view a second after the last tap, so the app's double-tap guard lets it through.
     */
    public static void click(View view) {
        long now = SystemClock.uptimeMillis();
        lastTap = Math.max(now, lastTap) + 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastTap - now));
        view.performClick();
    }

    /**
     * Logs the seed user with this phone in (SMS code from the outbox) and saves token, user and
     * shop as the app does after its login.
     */
    public static void login(String phone, String shopId) {
        StubServer.start();
        try {
            String username = new JSONObject(get("index/getUsernameByPhone?phone=" + phone, null))
                    .getJSONObject("data").getString("username");
            get("index/login/sms?username=" + username + "&phone=" + phone, null);
            String[] token = new String[1];
            JSONObject user = new JSONObject(get("index/code/login?username=" + username + "&phone=" + phone
                    + "&code=" + StubServer.lastSmsCode(phone), token)).getJSONObject("data").getJSONObject("user");
            UserManager.saveToken(token[0]);
            UserManager.saveUserInfo(new Gson().fromJson(user.toString(), UserInfo.class));
            UserManager.saveShopID(shopId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * GET on the API server; token[0] receives the answer's token header when token is given.
     */
    public static String get(String path, String[] token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path.replace(" ", "%20")).openConnection();
        if (UserManager.token() != null) {
            connection.setRequestProperty("token", UserManager.token());
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        if (token != null) {
            token[0] = connection.getHeaderField("token");
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Hands intent out of the process as a phone does: for a target of 24 or more Android turns
     * on its file:// check, which then throws FileUriExposedException.
     */
    public static void leaveProcess(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        if (app.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            StrictMode.enableDeathOnFileUriExposure();
        }
        try {
            intent.prepareToLeaveProcess(app);
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
    }

    /**
     * Drags a finger from the left edge to the middle of the screen, lifts it and lets the
     * screen settle; true if the screen then finishes.
     */
    public static boolean swipeRight(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int y = decor.getHeight() / 2;
        for (int x = 1, action = MotionEvent.ACTION_DOWN; x <= decor.getWidth() / 2 + 1; x += 8, action = MotionEvent.ACTION_MOVE) {
            decor.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, decor.getWidth() / 2, y, 0));
        // Robolectric has no renderer: draw the frames by hand, which lets the layout settle.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60 && !activity.isFinishing(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        return activity.isFinishing();
    }
}

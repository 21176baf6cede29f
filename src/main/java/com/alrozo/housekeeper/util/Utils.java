package com.alrozo.housekeeper.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrozo.housekeeper.dialog.LoadingDialog;
import com.alrozo.housekeeper.interfaces.TimeCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具: clicks, keyboard, network, text, loading dialog, pictures, install.
 */
public class Utils {
    /**
     * Two taps on the same view closer than this are one tap.
     */
    private static final long FAST_CLICK_TIME = 500;
    private static int lastClickId = View.NO_ID;
    private static long lastClickUptime;

    /**
     * 图片处理结果: success with the path of the written picture.
     */
    public interface SaveCallback {
        void callback(boolean success, String path);
    }

    /**
     * True when this view was tapped less than 500 ms ago, so the caller drops the tap.
     */
    public static boolean isFastClick(View view) {
        int id = view == null ? View.NO_ID : view.getId();
        long uptime = SystemClock.uptimeMillis();
        boolean fast = id == lastClickId && uptime - lastClickUptime < FAST_CLICK_TIME;
        lastClickId = id;
        lastClickUptime = uptime;
        return fast;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 网络是否可用
     */
    public static boolean netWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * An http or https address with a host.
     */
    public static boolean isUrl(String url) {
        return url != null && url.trim().matches("(?i)^https?://[\\w.\\-]+(:\\d+)?([/?#]\\S*)?$");
    }

    /**
     * A countdown for a send-code button, not started yet: while it runs the button is disabled
     * and shows tickFormat with the seconds left (%1$s), at the end it shows finishText again.
     */
    public static SecondsTimer countTimer(final TextView button, final String tickFormat, final String finishText) {
        return new SecondsTimer(new TimeCallback() {
            @Override
            public void onTick(int second) {
                button.setEnabled(false);
                button.setText(String.format(tickFormat, second));
            }

            @Override
            public void onFinished() {
                button.setEnabled(true);
                button.setText(finishText);
            }
        }, SecondsTimer.TIME_SIXTY_SECOND);
    }

    public static String toJsonStr(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Turns \\uXXXX escapes into the characters they stand for.
     */
    public static String uniCodeToCn(String text) {
        if (text == null) return null;
        Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Shows the dialog with text unless it is already showing or the activity is closing.
     */
    public static void showLoading(Context context, LoadingDialog dialog, String text) {
        if (dialog == null || isClosing(context) || dialog.isShowing()) return;
        dialog.showDialog(text);
    }

    public static void closeLoading(Context context, LoadingDialog dialog) {
        if (dialog == null || isClosing(context) || !dialog.isShowing()) return;
        dialog.dismiss();
    }

    private static boolean isClosing(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    /**
     * Scales the picture at srcPath down to at most maxWidth pixels wide and writes it to
     * destPath as a JPEG. The work runs on a background thread; callback runs on the main thread.
     */
    public static void compressImage(final String srcPath, final String destPath,
                                     final SaveCallback callback, final int maxWidth) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = compress(srcPath, destPath, maxWidth);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.callback(success, destPath);
                    }
                });
            }
        }).start();
    }

    private static boolean compress(String srcPath, String destPath, int maxWidth) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            int sample = 1;
            while (maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
            if (bitmap == null) return false;
            if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
                int height = (int) ((long) bitmap.getHeight() * maxWidth / bitmap.getWidth());
                bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(height, 1), true);
            }
            File file = new File(destPath);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            AlrozoLog.error("compressImage: " + e.getMessage());
            return false;
        }
    }

    /**
     * The file path behind a file:// or content:// uri, "" when it cannot be found.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) return "";
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        String path = "";
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1 && cursor.getString(index) != null) {
                        path = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                AlrozoLog.error("getRealFilePath: " + e.getMessage());
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return path;
    }

    /**
     * 安装apk: opens the system installer on the file.
     */
    public static void install(Context context, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            WeToast.showToast("安装包不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AlrozoLog.error("install: " + e.getMessage());
        }
    }

    /**
     * True when the camera can be opened (it is released at once).
     */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) camera.release();
        }
    }
}

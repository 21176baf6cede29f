/*
 * Downloads or decodes pictures given either as http(s) addresses or as base64 data: urls, writes
 * each one to its own file under the app's picture path, and asks the media scanner to index every
 * file written. startDowload runs the whole loop on one new thread and then posts a single toast
 * to the UI thread. save handles one source; on any exception it deletes the file it may have
 * started and returns false, so the loop only counts and announces complete files.
 */
package com.alrozo.housekeeper.util.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.alrozo.housekeeper.readwrite.SDCardManager;
import com.alrozo.housekeeper.util.AlrozoLog;
import com.alrozo.housekeeper.util.WeToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 保存H5页面的图片: each picture (an http(s) address or a base64 data: url) is saved to the
 * device's picture folder and announced to the gallery.
 */
public class SaveH5Image {
    private Activity mContext;

    public SaveH5Image(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * Saves the pictures on a background thread, then shows one toast with the result.
     */
    public void startDowload(final String[] paths) {
        // A null or empty array returns at once: no thread is started and no toast is shown.
        if (paths == null || paths.length == 0) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int saved = 0;
                for (int i = 0; i < paths.length; i++) {
                    if (TextUtils.isEmpty(paths[i])) continue;
                    // The name joins the current millis and the index, e.g. "<millis>_2.jpg". The
                    // index keeps names apart when two entries are saved within the same
                    // millisecond.
                    String path = SDCardManager.getImgPath(mContext, System.currentTimeMillis() + "_" + i + ".jpg");
                    if (save(paths[i], new File(path))) {
                        saved++;
                        // Only files that were written completely are announced, so the gallery
                        // never lists a failed save.
                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(path))));
                    }
                }
                // One success is enough for the success text, so failures of other entries are not
                // reported.
                final String text = saved > 0 ? "图片已保存到相册" : "图片保存失败";
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WeToast.showToast(text);
                    }
                });
            }
        }).start();
    }

    private boolean save(String source, File file) {
        try {
            if (source.startsWith("data:")) {
                // Everything after the first comma is the base64 payload:
                // "data:image/png;base64,AAAA" decodes "AAAA". Without a comma, indexOf gives -1
                // and the whole string is decoded. Bad base64 throws and lands in the catch below.
                byte[] bytes = Base64.decode(source.substring(source.indexOf(',') + 1), Base64.DEFAULT);
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                return true;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try {
                // A non-200 reply returns before the output file is created, so nothing is left to
                // delete.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // The streams are closed even when a read or write throws; the catch below
                    // then deletes the partial file.
                    out.close();
                    in.close();
                }
                return true;
            } finally {
                // disconnect runs after either return inside the try.
                conn.disconnect();
            }
        } catch (Exception e) {
            AlrozoLog.error("SaveH5Image: " + e.getMessage());
            // Removes a partly written file so no broken picture remains; if the file was never
            // created, delete just returns false.
            file.delete();
            return false;
        }
    }
}

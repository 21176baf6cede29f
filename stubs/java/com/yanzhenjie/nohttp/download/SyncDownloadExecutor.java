// Stand-in for NoHttp's SyncDownloadExecutor (com.yanzhenjie.nohttp.download), not served here.
package com.yanzhenjie.nohttp.download;

import android.os.SystemClock;

import com.yanzhenjie.nohttp.Connections;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs a download on the calling thread. The data goes to fileName + ".nohttp" in the folder and
 * is renamed to fileName when complete; with isRange a left-over partial file is continued.
 */
public enum SyncDownloadExecutor {
    INSTANCE;

    private static final String TEMP_SUFFIX = ".nohttp";

    /**
     * Downloads the request's file, reporting each stage to listener; what is handed back as is.
     */
    public void execute(int what, DownloadRequest request, DownloadListener listener) {
        if (request.isCanceled()) {
            listener.onCancel(what);
            return;
        }
        File folder = new File(request.fileFolder);
        File target = new File(folder, request.fileName);
        File temp = new File(folder, request.fileName + TEMP_SUFFIX);
        HttpURLConnection connection = null;
        try {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new StorageReadWriteError("Can not create folder " + folder);
            }
            if (target.exists()) {
                if (!request.isDeleteOld) {
                    listener.onFinish(what, target.getAbsolutePath());
                    return;
                }
                if (!target.delete()) throw new StorageReadWriteError("Can not delete " + target);
            }
            long rangeSize = request.isRange && temp.exists() ? temp.length() : 0;
            Map<String, String> headers = new LinkedHashMap<>();
            if (rangeSize > 0) headers.put("Range", "bytes=" + rangeSize + "-");

            connection = Connections.open(request.url, request.requestMethod, headers, null);
            int code = connection.getResponseCode();
            if (code == 416 && rangeSize > 0) {
                // The partial file does not fit what the server has, so start over.
                connection.disconnect();
                connection = null;
                if (!temp.delete()) throw new StorageReadWriteError("Can not delete " + temp);
                execute(what, request, listener);
                return;
            }
            if (code >= 400) throw new ServerError("Download failed with status " + code);
            Headers responseHeaders = new Headers(connection.getHeaderFields());
            boolean isResume = rangeSize > 0 && code == 206;
            if (!isResume) rangeSize = 0;
            long length = contentLength(connection);
            long allCount = length > 0 ? rangeSize + length : 0;
            if (length > 0 && folder.getUsableSpace() < length) {
                throw new StorageSpaceNotEnoughError("Not enough space for " + length + " bytes");
            }
            listener.onStart(what, isResume, rangeSize, responseHeaders, allCount);

            long fileCount = rangeSize;
            InputStream in = connection.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(temp, isResume);
            } catch (IOException e) {
                in.close();
                throw new StorageReadWriteError("Can not write " + temp, e);
            }
            try {
                byte[] buffer = new byte[8192];
                int lastProgress = -1;
                long lastTime = SystemClock.elapsedRealtime();
                long lastCount = fileCount;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        listener.onCancel(what);
                        return;
                    }
                    try {
                        out.write(buffer, 0, count);
                    } catch (IOException e) {
                        throw new StorageReadWriteError("Can not write " + temp, e);
                    }
                    fileCount += count;
                    long now = SystemClock.elapsedRealtime();
                    int progress = allCount > 0 ? (int) (fileCount * 100 / allCount) : 0;
                    if (progress != lastProgress || now - lastTime >= 500) {
                        long speed = now > lastTime ? (fileCount - lastCount) * 1000 / (now - lastTime) : 0;
                        listener.onProgress(what, progress, fileCount, speed);
                        lastProgress = progress;
                        lastTime = now;
                        lastCount = fileCount;
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (allCount > 0 && fileCount < allCount) {
                throw new NetworkError("Download ended after " + fileCount + " of " + allCount + " bytes");
            }
            if (!temp.renameTo(target)) throw new StorageReadWriteError("Can not rename " + temp);
            listener.onFinish(what, target.getAbsolutePath());
        } catch (Exception e) {
            listener.onDownloadError(what, Connections.toError(e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static long contentLength(HttpURLConnection connection) {
        String value = connection.getHeaderField("Content-Length");
        if (value == null) return 0;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

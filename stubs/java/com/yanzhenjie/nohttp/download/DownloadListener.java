// Stand-in for NoHttp's DownloadListener (com.yanzhenjie.nohttp.download), not served here.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

/**
 * Hears a download's stages, on the thread that runs it.
 */
public interface DownloadListener {

    void onDownloadError(int what, Exception exception);

    /**
     * isResume says a partial file is continued from rangeSize bytes; allCount is the full size,
     * or 0 when the server does not say.
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /**
     * progress is in percent, fileCount the bytes so far and speed in bytes per second.
     */
    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}

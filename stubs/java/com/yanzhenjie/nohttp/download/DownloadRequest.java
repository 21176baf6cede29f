// Stand-in for NoHttp's DownloadRequest (com.yanzhenjie.nohttp.download), not served here.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.RequestMethod;

/**
 * A file to fetch: the URL and method, the folder and name to save it under, whether a partly
 * fetched file is resumed (isRange) and whether an existing file is fetched again (isDeleteOld).
 */
public abstract class DownloadRequest {

    final String url;
    final RequestMethod requestMethod;
    final String fileFolder;
    final String fileName;
    final boolean isRange;
    final boolean isDeleteOld;
    private volatile boolean canceled;

    protected DownloadRequest(String url, RequestMethod requestMethod, String fileFolder, String fileName,
                              boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.requestMethod = requestMethod;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    /**
     * Stops the download; the listener then hears onCancel.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}

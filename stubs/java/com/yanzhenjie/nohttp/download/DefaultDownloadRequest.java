// Stand-in for NoHttp's DefaultDownloadRequest (com.yanzhenjie.nohttp.download), not served here.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.RequestMethod;

/**
 * A download saved as fileFolder/fileName.
 */
public class DefaultDownloadRequest extends DownloadRequest {

    public DefaultDownloadRequest(String url, RequestMethod requestMethod, String fileFolder, String fileName,
                                  boolean isRange, boolean isDeleteOld) {
        super(url, requestMethod, fileFolder, fileName, isRange, isDeleteOld);
    }
}

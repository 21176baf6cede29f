// Stand-in for NoHttp's URLError (com.yanzhenjie.nohttp.error), not served here.
package com.yanzhenjie.nohttp.error;

/**
 * Raised when the URL is malformed.
 */
public class URLError extends Exception {

    public URLError(String message) {
        super(message);
    }

    public URLError(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for NoHttp's ServerError (com.yanzhenjie.nohttp.error), not served here.
package com.yanzhenjie.nohttp.error;

/**
 * Raised when the server answered a download with an error status.
 */
public class ServerError extends Exception {

    public ServerError(String message) {
        super(message);
    }

    public ServerError(String message, Throwable cause) {
        super(message, cause);
    }
}

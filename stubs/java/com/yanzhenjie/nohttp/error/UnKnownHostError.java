// Stand-in for NoHttp's UnKnownHostError (com.yanzhenjie.nohttp.error), not served here.
package com.yanzhenjie.nohttp.error;

/**
 * Raised when the host name could not be resolved.
 */
public class UnKnownHostError extends Exception {

    public UnKnownHostError(String message) {
        super(message);
    }

    public UnKnownHostError(String message, Throwable cause) {
        super(message, cause);
    }
}

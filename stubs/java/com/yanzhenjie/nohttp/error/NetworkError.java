// Stand-in for NoHttp's NetworkError (com.yanzhenjie.nohttp.error), not served here.
package com.yanzhenjie.nohttp.error;

/**
 * Raised when the network failed while sending or reading.
 */
public class NetworkError extends Exception {

    public NetworkError(String message) {
        super(message);
    }

    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}

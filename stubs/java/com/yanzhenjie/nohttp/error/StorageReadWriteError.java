// Stand-in for NoHttp's StorageReadWriteError (com.yanzhenjie.nohttp.error), not served here.
package com.yanzhenjie.nohttp.error;

/**
 * Raised when a downloaded file could not be written.
 */
public class StorageReadWriteError extends Exception {

    public StorageReadWriteError(String message) {
        super(message);
    }

    public StorageReadWriteError(String message, Throwable cause) {
        super(message, cause);
    }
}

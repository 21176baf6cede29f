// Stand-in for NoHttp's StorageSpaceNotEnoughError (com.yanzhenjie.nohttp.error), not served here.
package com.yanzhenjie.nohttp.error;

/**
 * Raised when the storage has no room for a download.
 */
public class StorageSpaceNotEnoughError extends Exception {

    public StorageSpaceNotEnoughError(String message) {
        super(message);
    }

    public StorageSpaceNotEnoughError(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for NoHttp's Response (com.yanzhenjie.nohttp.rest), not served here.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

/**
 * The answer to a request: status code, result and headers, or the exception when the server
 * could not be reached.
 */
public class Response<T> {

    private final int responseCode;
    private final T result;
    private final Headers headers;
    private final Exception exception;

    public Response(int responseCode, T result, Headers headers, Exception exception) {
        this.responseCode = responseCode;
        this.result = result;
        this.headers = headers == null ? new Headers() : headers;
        this.exception = exception;
    }

    /**
     * The HTTP status code, 0 when no answer came.
     */
    public int responseCode() {
        return responseCode;
    }

    /**
     * The parsed body; null when no answer came.
     */
    public T get() {
        return result;
    }

    public Headers getHeaders() {
        return headers;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isSucceed() {
        return exception == null;
    }
}

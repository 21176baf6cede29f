// Stand-in for NoHttp's SimpleResponseListener (com.yanzhenjie.nohttp.rest), not served here.
package com.yanzhenjie.nohttp.rest;

/**
 * Receives a request's result on the main thread. onSucceed gets every answer the server gave,
 * whatever its status code; onFailed gets a response whose exception says why none came.
 */
public class SimpleResponseListener<T> {

    public void onSucceed(int what, Response<T> response) {
    }

    public void onFailed(int what, Response<T> response) {
    }
}

// Stand-in for NoHttp's RequestMethod (com.yanzhenjie.nohttp), not served here.
package com.yanzhenjie.nohttp;

/**
 * The HTTP methods the app sends.
 */
public enum RequestMethod {
    GET,
    POST
}

// Stand-in for NoHttp's cache store (com.yanzhenjie.nohttp), not served here.
package com.yanzhenjie.nohttp.cache;

/**
 * The response cache. The stand-in never caches a response, so clearing has nothing to drop.
 */
public class CacheStore {

    /**
     * Removes every cached response.
     */
    public boolean clear() {
        return true;
    }
}

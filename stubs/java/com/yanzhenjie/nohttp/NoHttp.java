// Stand-in for NoHttp's entry class (com.yanzhenjie.nohttp), not served here.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.cache.CacheStore;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

/**
 * Creates request queues and string requests.
 */
public class NoHttp {

    private static final CacheStore CACHE_STORE = new CacheStore();

    /**
     * A queue that runs its requests on threadPoolSize threads and answers on the main thread.
     */
    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    /**
     * A request whose body is read as text.
     */
    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new StringRequest(url, requestMethod);
    }

    public static CacheStore getCacheStore() {
        return CACHE_STORE;
    }
}

// Stand-in for NoHttp's RequestQueue (com.yanzhenjie.nohttp.rest), not served here.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests on a fixed number of threads and hands each result to its listener on the main
 * thread. Cancelled requests deliver nothing.
 */
public class RequestQueue {

    private final ExecutorService executor;
    private final Set<Request<?>> requests = Collections.newSetFromMap(new ConcurrentHashMap<Request<?>, Boolean>());

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "NoHttp-request");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Queues the request; what is handed back to the listener unchanged.
     */
    public <T> void add(final int what, final Request<T> request, final SimpleResponseListener<T> listener) {
        requests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    requests.remove(request);
                    return;
                }
                final Response<T> response = request.perform();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        requests.remove(request);
                        if (request.isCanceled() || listener == null) return;
                        if (response.isSucceed()) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancels every pending request whose cancel sign equals sign.
     */
    public void cancelBySign(Object sign) {
        if (sign == null) return;
        for (Request<?> request : requests) {
            if (sign.equals(request.getCancelSign())) request.cancel();
        }
    }

    public void cancelAll() {
        for (Request<?> request : requests) {
            request.cancel();
        }
    }
}

/*
 * Process-wide singleton that runs each Request on a pool of named worker threads and posts result
 * callbacks back through ThreadManager.
 */
package com.leo.game.common.network.framework;

import com.leo.game.common.utils.NamingThreadFactory;
import com.leo.game.common.utils.ThreadManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class HttpRequestManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile HttpRequestManager sInstance;
    private static final int MAX_HTTP_REQUEST_NUM = 5;
    private ExecutorService mExecutorService;

    private HttpRequestManager() {
        // With five core threads, up to five requests run at once, and further ones wait in the
        // executor's queue.
        this.mExecutorService = new ScheduledThreadPoolExecutor(MAX_HTTP_REQUEST_NUM,
                new NamingThreadFactory("HttpRequestManager"));
    }

    public static HttpRequestManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpRequestManager();
                }
            }
        }
        return sInstance;
    }

    public void add(Request request) {
        if (request != null) {
            mExecutorService.execute(new HttpRequestTask(request));
        }
    }

    /**
     * Only sets the request's flag, so a connection already open is not closed.
     */
    public void cancel(Request request) {
        if (request != null) {
            request.cancel();
        }
    }

    public void notifyUI(Runnable runnable) {
        ThreadManager.runOnUiThread(runnable);
    }
}

/*
 * Singleton that runs request tasks on a shared thread pool. getAsync queues a GetTask. postAsync
 * reads the user agent on the calling thread, then queues a PostTask, and does nothing at all when
 * the listener is null.
 */
package com.leo.leoadlib.network;

import com.leo.leoadlib.MaxSdk;

import java.io.Closeable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 负责执行任务进行新的网络连接
 */
public class NetworkAgent {
    private static NetworkAgent instance;
    private AtomicInteger pendingCount = new AtomicInteger(0);
    LinkedBlockingQueue taskQueue = new LinkedBlockingQueue();
    /**
     * Core size 2 with an unbounded queue: the pool grows past its core size only when the queue
     * refuses a task, which this queue never does, so at most two requests run at once.
     */
    private ThreadPoolExecutor executor =
            new ThreadPoolExecutor(2, 8, 1L, TimeUnit.SECONDS, taskQueue);

    private NetworkAgent() {
        executor.setRejectedExecutionHandler(new RejectedTaskHandler(this));
    }

    public static synchronized NetworkAgent getInstance() {
        if (instance == null) {
            instance = new NetworkAgent();
        }
        return instance;
    }

    public static void closeQuietly(Closeable c) {
        if (c != null)
            try {
                c.close();
            } catch (Throwable ignored) {
            }
    }

    /**
     * 发送一次asynchronous GET网络请求
     *
     * @param url 要汇报的url
     * @param listener 请求结果接收器
     */
    public void getAsync(String url, ResponseListener listener) {
        executor.execute(new GetTask(this, url, listener));
    }

    /**
     * 请求广告数据并接收响应
     */
    public void postAsync(String url, byte[] param, boolean simpleUA, boolean compressData, ResponseListener listener) {
        if (listener != null) {
            String userAgent = MaxSdk.getInstance().getUserAgent();

            executor.execute(new PostTask(this, userAgent, url, param, listener));
        }
    }
}

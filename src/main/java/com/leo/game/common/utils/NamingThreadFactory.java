/*
 * Names threads from a prefix and a counter that starts at 1, such as pool-1 and pool-2; the
 * atomic counter keeps names distinct when threads are created concurrently.
 */
package com.leo.game.common.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread prefix-n.
 */
public class NamingThreadFactory implements ThreadFactory {
    private final String mPrefix;
    private final AtomicInteger mCount = new AtomicInteger(1);

    public NamingThreadFactory(String prefix) {
        mPrefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, mPrefix + "-" + mCount.getAndIncrement());
    }
}

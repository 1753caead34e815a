/*
 * Handles tasks the NetworkAgent pool refuses: it logs the executor's state and throws
 * RejectedExecutionException, so the execute call in getAsync or postAsync fails on its caller's
 * thread.
 */
package com.leo.leoadlib.network;

import com.leo.leoadlib.util.Logger;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class RejectedTaskHandler implements RejectedExecutionHandler {
    final NetworkAgent agent;

    RejectedTaskHandler(NetworkAgent agent) {
        this.agent = agent;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        Logger.info("NetworkAgent", "task rejected by " + executor.toString());
        throw new RejectedExecutionException("Rejected by " + executor.toString());
    }
}

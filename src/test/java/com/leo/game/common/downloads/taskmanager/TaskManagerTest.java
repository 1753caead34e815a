/*
 * Exercises TaskManager under concurrent use. In the first test, pauseAllTask runs while another
 * thread cancels one of four failed tasks, and the test passes if both calls return without
 * throwing. In the second, release during a running download must end every pool thread that
 * appeared for it. Pool threads are found among all live threads by the name prefix
 * TaskManagerExecutor.
 */
package com.leo.game.common.downloads.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String dir = new File(context.getFilesDir(), "downloads").getPath();

    @Test
    public void pauseAllReachesEveryTaskWhileAnotherIsCanceled() throws Exception {
        final TaskManager manager = TaskManager.getInstance(context);
        // An empty URL fails at once, and a failed task stays in the manager.
        for (long id = 1; id <= 4; id++) {
            manager.startDownload(new TaskMsg(id, "", dir, "file" + id, null, 0, 0, null, null));
        }
        // Cancels task 1 on a second thread, passing true, so the removal overlaps pauseAllTask
        // walking the tasks.
        Thread canceler = new Thread(() -> manager.stopDownload(1, true));

        canceler.start();
        manager.pauseAllTask();
        // join has no timeout, so a deadlock between the two calls hangs the test rather than
        // failing it.
        canceler.join();
    }

    /**
     * A snapshot of every live thread whose name starts with TaskManagerExecutor.
     */
    private static Set<Thread> poolThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("TaskManagerExecutor")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void releaseEndsARunningDownloadAndThePoolThreads() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a sleeping handler does not block
        // the server.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/big.zip", exchange -> {
            // Length 0 makes the server send a chunked body with no declared size, so the client
            // cannot tell when the file ends.
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            try {
                // 500 chunks of 1 KiB, 20 ms apart, keep the transfer going for about ten seconds,
                // long enough for release to meet it mid-way.
                for (int i = 0; i < 500; i++) {
                    body.write(new byte[1024]);
                    body.flush();
                    Thread.sleep(20);
                }
                body.close();
            } catch (IOException | InterruptedException e) {
                // A write failing after the client has gone, or an interrupt, ends the handler by
                // closing the exchange.
                exchange.close();
            }
        });
        server.start();
        // Pool threads alive before this download starts are excluded, so only threads that appear
        // afterwards are checked.
        Set<Thread> before = poolThreads();
        TaskManager manager = TaskManager.getInstance(context);
        final CountDownLatch downloading = new CountDownLatch(1);
        manager.addObserver(taskMsg -> {
            if (taskMsg.mStatus == TaskMsg.STATUS_DOWNLOAD_DOING) {
                downloading.countDown();
            }
        });
        manager.startDownload(new TaskMsg(7, "http://127.0.0.1:" + server.getAddress().getPort() + "/big.zip",
                dir, "big.zip", null, 0, 0, null, null));
        // release is called only after a DOING status has been observed, so a transfer is under
        // way.
        assertTrue(downloading.await(10, TimeUnit.SECONDS));

        manager.release();
        List<Thread> left = new ArrayList<Thread>(poolThreads());
        left.removeAll(before);
        for (Thread thread : left) {
            // Each new pool thread gets up to five seconds to end.
            thread.join(5000);
        }
        left.removeIf(thread -> !thread.isAlive());
        server.stop(0);

        // Comparing with an empty list makes any thread still alive show up in the failure
        // message.
        assertEquals(new ArrayList<Thread>(), left);
    }
}

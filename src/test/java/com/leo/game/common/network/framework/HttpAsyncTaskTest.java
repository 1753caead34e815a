/*
 * Checks that an HttpAsyncTask canceled while its request is in flight calls neither onResult nor
 * onError. A local server handler holds its answer until the test has canceled, then answers 200
 * with "{}". The test then pumps the main looper for up to two seconds to let any late callback
 * arrive.
 */
package com.leo.game.common.network.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {

    @Test
    public void aCallCanceledWhileItRunsReachesNoListener() throws Exception {
        // asked marks the request reaching the server, canceled marks cancel() having been called,
        // and answered marks the response having been written.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch canceled = new CountDownLatch(1);
        final CountDownLatch answered = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.countDown();
            try {
                // Holds the answer for up to ten seconds until cancel() has run, so the response
                // arrives strictly after the cancel.
                canceled.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still answers, so the task does not hang.
                Thread.currentThread().interrupt();
            }
            // The declared length 2 matches the two bytes of "{}".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
            answered.countDown();
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        final List<String> heard = new CopyOnWriteArrayList<String>();
        // Records every callback in heard; the subclass sends a GET to the server's URL and turns
        // any body into an empty HttpResult.
        HttpAsyncTask<HttpResult> task = new HttpAsyncTask<HttpResult>(new HttpListener<HttpResult>() {
            @Override
            public void onResult(HttpResult result) {
                heard.add("result");
            }

            @Override
            public void onError(HttpError errorNo, String strMsg) {
                heard.add("error " + strMsg);
            }
        }) {
            @Override
            protected HttpResult parseResult(byte[] httpResult) {
                return new HttpResult();
            }

            @Override
            protected int getMethod() {
                return Request.Method.GET;
            }

            @Override
            protected String getUrl() {
                return url;
            }
        };

        task.execute();
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        // cancel comes only after asked, so the request is already running when it is canceled.
        task.cancel();
        canceled.countDown();
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // Up to 40 rounds of 50 ms, idling the main looper each time so callbacks posted there
        // run; the loop stops early once anything is heard.
        for (int i = 0; i < 40 && heard.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);

        // An empty list is expected; any entry names the callback that fired after the cancel.
        assertEquals(new ArrayList<String>(), heard);
    }
}

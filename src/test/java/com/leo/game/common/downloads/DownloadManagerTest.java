/*
 * Runs DownloadManager against a local HTTP server that serves 200 KiB of seeded random bytes at
 * /plugin.zip and answers Range requests with 206. One test expects the whole file and a FINISH
 * row holding the total and current sizes. The other cuts the first answer halfway and expects a
 * resume with a Range starting at the cut. Each Range header received, or "null" when none was
 * sent, is appended to ranges in order.
 */
package com.leo.game.common.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.leo.game.common.db.Download;
import com.leo.game.common.db.Download.DownloadState;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * 204,800 bytes, filled in serve() from Random seed 1, so every run serves the same content.
     */
    private final byte[] content = new byte[200 * 1024];
    /**
     * Written from the server's handler threads and read by the test thread, hence the
     * copy-on-write list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    private HttpServer server;
    /**
     * Set before serve(); answer then cuts only the first response, the one that finds ranges with
     * size 1.
     */
    private boolean cutFirstAnswer;

    @After
    public void tearDown() {
        // Both tests call serve(), so server is set by the time this runs.
        server.stop(0);
    }

    private String serve() throws IOException {
        new Random(1).nextBytes(content);
        // Port 0 makes the system pick a free port; the returned URL uses the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plugin.zip", this::answer);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/plugin.zip";
    }

    private void answer(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        // Strips every non-digit from the header, so "bytes=102400-" yields 102400; only an
        // open-ended range with one number is read correctly.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        exchange.getResponseHeaders().add("ETag", "\"v1\"");
        exchange.getResponseHeaders().add("Content-Type", "application/zip");
        // The declared length is always the remaining byte count, so a cut answer declares 204,800
        // bytes but sends 102,400.
        exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
        OutputStream body = exchange.getResponseBody();
        boolean cut = cutFirstAnswer && ranges.size() == 1;
        // A cut answer writes content.length / 2 = 102,400 bytes; any other answer writes
        // everything from from to the end.
        body.write(content, from, cut ? content.length / 2 : content.length - from);
        body.flush();
        if (cut) {
            // Closing the exchange while the body is short of its declared length breaks the
            // transfer partway, and the client must resume.
            exchange.close();
            return;
        }
        body.close();
    }

    private Download download(String url) {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "plugin");
        // Registers block figures for the directory with ShadowStatFs, so free-space queries on it
        // return these numbers under Robolectric.
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        Download download = new Download();
        download.setUri(url);
        download.setFileDir(dir.getPath());
        download.setFileName("plugin.zip.tmp");
        return download;
    }

    /**
     * Starts the download and blocks until a listener sees it reach FINISH, failing after 20
     * seconds. Returns the Download object the listener was given. It also checks that start wrote
     * its returned id into the Download passed in.
     */
    private Download runToEnd(Download download) throws InterruptedException {
        final CountDownLatch finished = new CountDownLatch(1);
        // A one-element array lets the listener lambda hand its result back to this method.
        final Download[] heard = new Download[1];
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        manager.registerOnStateChangeListener(d -> {
            if (d.getDownloadState() == DownloadState.FINISH) {
                heard[0] = d;
                finished.countDown();
            }
        });
        long id = manager.start(download);
        assertEquals(id, download.getId());
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        assertEquals(id, heard[0].getId());
        return heard[0];
    }

    @Test
    public void downloadLandsInTheFileAndItsRowHoldsSizeAndFinish() throws Exception {
        Download download = download(serve());

        runToEnd(download);

        assertArrayEquals(content, Files.readAllBytes(new File(download.getDownloadFilePath()).toPath()));
        Download row = null;
        // Finds the stored row whose id matches; if none matches, row stays null and the
        // assertions below throw.
        for (Download d : DownloadManager.getInstance(RuntimeEnvironment.getApplication()).getAllDownloads()) {
            if (d.getId() == download.getId()) {
                row = d;
            }
        }
        assertEquals(DownloadState.FINISH, row.getDownloadState());
        assertEquals(content.length, row.getTotalBytes());
        assertEquals(content.length, row.getCurrentBytes());
    }

    @Test
    public void downloadStoppedPartWayResumesWithARangeRequest() throws Exception {
        cutFirstAnswer = true;
        Download download = download(serve());

        runToEnd(download);

        assertEquals("null", ranges.get(0));
        // The resume asks from byte 102,400, where the cut answer stopped, and the joined file
        // still equals the whole content.
        assertEquals("bytes=" + content.length / 2 + "-", ranges.get(1));
        assertArrayEquals(content, Files.readAllBytes(new File(download.getDownloadFilePath()).toPath()));
    }
}

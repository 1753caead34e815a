// Stand-in for the statistics collector server that com.leo.stat uploads packages to
// (POST of AES/gzip package bytes with Leostat-Package-User and Leostat-Package-Time headers).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/** Loopback HTTP server on 127.0.0.1 (free port) that records every request and answers a settable status (200 by default). */
public class StatCollector implements AutoCloseable {

    /** One received request. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private volatile int status = 200;

    public StatCollector() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders(), body);
            System.out.println("[StatCollector] " + request.method + " " + request.path + " " + new TreeMap<>(request.headers)
                    + " body " + body.length + " bytes -> " + status);
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            synchronized (requests) {
                requests.add(request);
                requests.notifyAll();
            }
        });
        server.start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Base URL, e.g. http://127.0.0.1:54321/ ; any path is accepted. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Status answered to the next requests. */
    public void setStatus(int status) {
        this.status = status;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Waits until at least count requests were answered, or the timeout ends; returns what was received. */
    public List<Request> await(int count, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        synchronized (requests) {
            while (requests.size() < count && System.nanoTime() < end) {
                requests.wait(Math.max(1, TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime())));
            }
            return new ArrayList<>(requests);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

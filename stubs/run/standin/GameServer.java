package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the game server, on loopback. Each protocol request, and the Paytm SDK's checksum
 * request, is answered from the JSON file of its name in stubs/data/game (editable), with
 * ${host} (this server's URL), ${id} (the sku, order or plugin id in the path) and ${orderId} (a
 * new order id) filled in. Bodies both ways are gzipped JSON, under the native cipher's stand-in,
 * which leaves bytes as they are; the Paytm SDK's are a plain form and plain JSON. Files
 * under stubs/data/game/files are served as they are at files/<name> (the plugin downloads). Each
 * request is printed and kept in requests as "METHOD path body".
 */
public class GameServer {
    private static final String DATA_DIR = "stubs/data/game";
    private static final Map<String, Pattern> ROUTES = new LinkedHashMap<String, Pattern>();

    static {
        ROUTES.put("configurations", Pattern.compile("/v1/app/[^/]+/configurations"));
        ROUTES.put("checkswitch", Pattern.compile("/v1/center/[^/]+/checkswitch"));
        ROUTES.put("task", Pattern.compile("/v1/center/[^/]+/task"));
        ROUTES.put("order", Pattern.compile("/v1/app/[^/]+/iap/order"));
        ROUTES.put("google", Pattern.compile("/v1/app/[^/]+/iap/order/([^/]+)/google"));
        ROUTES.put("price", Pattern.compile("/v1/app/[^/]+/iap/([^/]+)/price"));
        ROUTES.put("upgrade", Pattern.compile("/v1/center/[^/]+/gcsdk/([^/]+)/upgrade"));
        ROUTES.put("checksum", Pattern.compile("/[^/]+/payment/paytm/checksum/(generate|verify)"));
    }

    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private final Map<String, Integer> refusals = new ConcurrentHashMap<String, Integer>();
    private final AtomicInteger orders = new AtomicInteger();
    private HttpServer server;

    public GameServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers the named request with this JSON instead of its file, for this run. */
    public void answer(String name, String json) {
        answers.put(name, json);
    }

    /** Answers the named request with this HTTP status and no body. */
    public void refuse(String name, int status) {
        refusals.put(name, status);
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests so far whose path contains the text. */
    public int count(String pathPart) {
        int n = 0;
        for (String request : requests) {
            if (request.split(" ")[1].contains(pathPart)) {
                n++;
            }
        }
        return n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = gunzip(exchange.getRequestBody().readAllBytes());
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;
        requests.add(request);
        System.out.println("GameServer " + request);
        if (path.startsWith("/files/") && Files.isRegularFile(Paths.get(DATA_DIR, path))) {
            send(exchange, Files.readAllBytes(Paths.get(DATA_DIR, path)));
            exchange.close();
            return;
        }
        for (Map.Entry<String, Pattern> route : ROUTES.entrySet()) {
            Matcher matcher = route.getValue().matcher(path);
            if (matcher.matches()) {
                String name = route.getKey();
                if (refusals.containsKey(name)) {
                    exchange.sendResponseHeaders(refusals.get(name), -1);
                } else {
                    String json = answers.containsKey(name) ? answers.get(name)
                            : new String(Files.readAllBytes(Paths.get(DATA_DIR, name + ".json")), StandardCharsets.UTF_8);
                    json = json.replace("${host}", url())
                            .replace("${id}", matcher.groupCount() > 0 ? matcher.group(1) : "")
                            .replace("${orderId}", "order-" + orders.incrementAndGet());
                    // the Paytm SDK's checksum requests go as a plain form and come back as plain JSON
                    send(exchange, name.equals("checksum") ? json.getBytes(StandardCharsets.UTF_8) : gzip(json));
                }
                exchange.close();
                return;
            }
        }
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String gunzip(byte[] data) throws IOException {
        if (data.length < 2 || data[0] != (byte) 0x1f || data[1] != (byte) 0x8b) {
            return new String(data, StandardCharsets.UTF_8);
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

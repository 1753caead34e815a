// Stands for the ad network's server that com.leo.leoadlib talks to: the ad request
// (MaxSdk.AD_SERVER_URL), the campaign's icon and image, and its impression and click reports.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * Loopback ad server. POST /advsp/native?aid=UNIT answers, gzipped, the campaign that
 * stubs/data/ad_campaign.json lists for UNIT (read on each request, "{host}" replaced by this
 * server's address), or 404 for an unlisted unit. GET /icon.png and /image.png serve solid-colour
 * PNGs; /impression and /click record the reports. Each request is printed and recorded.
 */
public class AdServer {
    public static final String CAMPAIGNS = "stubs/data/ad_campaign.json";

    public final List<String> fetches = new CopyOnWriteArrayList<String>();
    public final List<String> images = new CopyOnWriteArrayList<String>();
    public final List<String> impressions = new CopyOnWriteArrayList<String>();
    public final List<String> clicks = new CopyOnWriteArrayList<String>();

    private final HttpServer server;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/advsp/native", this::fetch);
        server.createContext("/icon.png", e -> image(e, Color.ORANGE));
        server.createContext("/image.png", e -> image(e, Color.BLUE));
        server.createContext("/impression", e -> report(e, impressions));
        server.createContext("/click", e -> report(e, clicks));
        server.start();
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The value for MaxSdk.AD_SERVER_URL. */
    public String adUrl() {
        return host() + "/advsp/native?aid=%1$s";
    }

    public void stop() {
        server.stop(0);
    }

    private void fetch(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        print("fetch", query);
        fetches.add(query);
        exchange.getRequestBody().readAllBytes();
        String unit = query.replaceFirst("^aid=([^&]*).*", "$1");
        String text = new String(Files.readAllBytes(Paths.get(CAMPAIGNS)), StandardCharsets.UTF_8);
        JSONObject campaign;
        try {
            campaign = new JSONObject(text.replace("{host}", host())).optJSONObject(unit);
        } catch (JSONException e) {
            throw new IOException(CAMPAIGNS + " is not JSON", e);
        }
        if (campaign == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(campaign.toString().getBytes(StandardCharsets.UTF_8));
        }
        send(exchange, 200, zipped.toByteArray());
    }

    private void image(HttpExchange exchange, Color colour) throws IOException {
        String path = exchange.getRequestURI().getPath();
        print("image", path);
        images.add(path);
        BufferedImage picture = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                picture.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        send(exchange, 200, png.toByteArray());
    }

    private void report(HttpExchange exchange, List<String> into) throws IOException {
        String uri = exchange.getRequestURI().toString();
        print("report", uri);
        into.add(uri);
        send(exchange, 200, new byte[0]);
    }

    private static void print(String what, String detail) {
        System.out.println("[AdServer] " + what + " " + detail);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

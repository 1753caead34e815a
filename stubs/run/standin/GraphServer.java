// Stands for Facebook's Graph API (the profile request /v2.5/me?access_token=...), on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Point FacebookProfileFetcher.GRAPH_URL at {@link #url()}. A token the sign-in stand-in issued
 * gets {"id","name"} for its account; any other token gets Graph's OAuthException (400).
 */
public final class GraphServer {
    private final SignInServer signIn;
    private volatile boolean failing;
    private HttpServer server;

    public GraphServer(SignInServer signIn) {
        this.signIn = signIn;
    }

    public GraphServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2.5/me", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The profile URL, the value for FacebookProfileFetcher.GRAPH_URL */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2.5/me";
    }

    /** While true, every request's connection is dropped unanswered, as on a network failure. */
    public void fail(boolean failing) {
        this.failing = failing;
    }

    private void handle(HttpExchange ex) throws IOException {
        System.out.println("GraphServer: " + ex.getRequestMethod() + " " + ex.getRequestURI());
        if (failing) {
            ex.close();
            return;
        }
        String token = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("access_token=")) {
                token = URLDecoder.decode(pair.substring(13), StandardCharsets.UTF_8);
            }
        }
        String uid = token == null ? null : signIn.uidOf(token);
        byte[] body = (uid == null
                ? "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}"
                : "{\"id\":\"" + (100000000000L + Long.parseLong(uid)) + "\",\"name\":\"Facebook User " + uid + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(uid == null ? 400 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

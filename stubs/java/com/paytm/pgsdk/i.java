/*
 * Stand-in for the Paytm PG SDK 1.x service (ProGuard name i, PaytmPGService). It does what the
 * SDK does before its payment page: POSTs the order's parameters to the merchant's checksum
 * generation URL. Then the user backs out, so every transaction ends unpaid (j.b()); with no
 * answer from the checksum URL it reports no network (j.a()).
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class i {
    private static i service;
    private d order;
    private c merchant;

    public static synchronized i b() {
        if (service == null) {
            service = new i();
        }
        return service;
    }

    /**
     * The certificate is ignored here; the SDK uses it for client authentication.
     */
    public synchronized void a(d order, c merchant, Object certificate) {
        this.order = order;
        this.merchant = merchant;
    }

    public synchronized void a(Context context, boolean hideHeader, boolean sendAllChecksumResponseParams,
                               final j callback) {
        final d order = this.order;
        final c merchant = this.merchant;
        // hideHeader and sendAllChecksumResponseParams are ignored, and no payment page opens,
        // unlike the SDK.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean answered = postChecksumRequest(merchant.checksumGenerationUrl, order.c());
            main.post(() -> {
                if (answered) {
                    callback.b();
                } else {
                    callback.a();
                }
            });
        }, "paytm-standin").start();
    }

    private static boolean postChecksumRequest(String url, Map<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p.getValue() == null) continue;
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return conn.getResponseCode() == 200 && reply.contains("CHECKSUMHASH");
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}

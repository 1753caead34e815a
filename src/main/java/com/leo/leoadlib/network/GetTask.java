/*
 * Sends a fire-and-forget GET on a pool thread at background priority. The reply body is never
 * read: status 200 calls onSuccess with an empty string, any other status gives onError(2), and an
 * IOException gives onError(0).
 */
package com.leo.leoadlib.network;

import android.os.Process;

import com.leo.leoadlib.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class GetTask implements Runnable {
    final NetworkAgent agent;
    final String url;
    final ResponseListener listener;

    GetTask(NetworkAgent agent, String url, ResponseListener listener) {
        this.agent = agent;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        InputStream is = null;
        HttpURLConnection urlConnection = null;
        try {
            Logger.warn("NetworkAgent", "url=" + url);

            URL aURL = new URL(url);
            urlConnection = (HttpURLConnection) aURL.openConnection();
            urlConnection.setRequestMethod("GET");
            // Connect and read timeouts are 10 000 ms each, so a stalled server fails this task
            // within about twenty seconds.
            urlConnection.setConnectTimeout(10 * 1000); // timeout in 10 sec
            urlConnection.setReadTimeout(10 * 1000);
            int responseCode = urlConnection.getResponseCode();
            if (responseCode != 200) {
                if (listener != null) {
                    listener.onError(2);
                }
            } else if (listener != null) {
                listener.onSuccess("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(0);
            }
        } finally {
            NetworkAgent.closeQuietly(is);
            // Disconnect runs in finally so the connection is released on every path, including
            // IOException.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}

/*
 * Performs one Request on a worker thread with the HttpRequest library and reports back. It builds
 * the URL with any params, picks GET, POST or PUT, and applies headers and body. On a 200 status
 * it reads the whole response into memory. Success and failure are both posted through
 * HttpRequestManager.notifyUI, and each posted callback checks the cancel flag again at delivery
 * time.
 */
package com.leo.game.common.network.framework;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class HttpRequestTask implements Runnable {

    private Request mRequest;
    HttpRequest mHttpRequest;
    /**
     * In milliseconds, used for both the connect and the read timeout, so 10 seconds each.
     */
    private static final int TIME_OUT = 10 * 1000;

    public HttpRequestTask(Request request) {
        mRequest = request;
    }

    @Override
    public void run() {
        // A request canceled before its turn is not sent.
        if (mRequest.isCanceled()) {
            return;
        }
        Map<String, String> paramsMap = mRequest.getParams();
        String url = null;
        if (paramsMap == null) {
            url = mRequest.getUrl();
        } else {
            url = HttpRequest.append(mRequest.getUrl(), paramsMap);
        }

        if (mRequest.getMethod() == Request.Method.GET) {
            mHttpRequest = HttpRequest.get(url);
        } else if (mRequest.getMethod() == Request.Method.POST) {
            mHttpRequest = HttpRequest.post(url);
        } else if (mRequest.getMethod() == Request.Method.PUT) {
            mHttpRequest = HttpRequest.put(url);
        } else {
            // Other methods, such as DELETE, are reported through the error listener without
            // opening a connection.
            httpRequestError("http method is not GET, POST, PUT");
            return;
        }

        if (mHttpRequest != null) {
            mHttpRequest.connectTimeout(TIME_OUT);
            mHttpRequest.readTimeout(TIME_OUT);

            ByteArrayOutputStream baos = null;

            try {
                Map<String, String> headerMap = mRequest.getHeaders();
                if (headerMap != null) {
                    mHttpRequest.headers(headerMap);
                }

                byte[] bodyBuffer = mRequest.getBody();
                if (bodyBuffer != null) {
                    // The content type is set only when a body exists, and it must come before
                    // send writes the body.
                    mHttpRequest.contentType(mRequest.getBodyContentType());
                    mHttpRequest.send(bodyBuffer);
                }

                // ok() is true only for status 200. Any other status reports the server's status
                // message as an error.
                if (mHttpRequest.ok()) {
                    baos = new ByteArrayOutputStream();
                    mHttpRequest.receive(baos);
                    httpRequestSuccess(baos.toByteArray());
                    baos.close();
                } else {
                    httpRequestError(mHttpRequest.message());
                }

            } catch (Exception e) {
                // Connection and I/O failures land here, and the message may be null.
                httpRequestError(e.getMessage());
            } finally {
                // Runs on every path once the HttpRequest object exists, and releases the
                // connection.
                disconnect();
            }
        }
    }

    private void httpRequestSuccess(final byte[] response) {
        HttpRequestManager.getInstance().notifyUI(new Runnable() {
            @Override
            public void run() {
                // A request canceled while it ran reports nothing.
                if (!mRequest.isCanceled() && mRequest.getResponseListener() != null) {
                    mRequest.getResponseListener().onResponse(response, true);
                }
            }
        });
    }

    private void httpRequestError(final String errorMessage) {
        HttpRequestManager.getInstance().notifyUI(new Runnable() {
            @Override
            public void run() {
                if (!mRequest.isCanceled() && mRequest.getErrorListener() != null) {
                    mRequest.getErrorListener().onErrorResponse(errorMessage);
                }

            }
        });
    }

    public void disconnect() {
        if (mHttpRequest != null) {
            mHttpRequest.disconnect();
        }
    }
}

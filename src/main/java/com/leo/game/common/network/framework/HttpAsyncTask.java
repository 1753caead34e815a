/*
 * Wraps one HTTP call for a subclass: the subclass supplies the method and URL, and optionally
 * params, headers, body and content type, then turns the raw response bytes into a typed result.
 * execute builds an anonymous Request whose getters delegate to these hooks, hands it to the
 * shared HttpRequestManager, and can also arm a timeout runnable. Whichever comes first, response,
 * error or timeout, decides what the listener receives. The callbacks remove the timeout runnable,
 * and the timeout cancels the request so that a late answer is dropped.
 */
package com.leo.game.common.network.framework;

import android.text.TextUtils;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.Constants;
import com.leo.game.common.utils.ThreadManager;

import java.util.Map;

public abstract class HttpAsyncTask<T extends HttpResult> {

    private static final String TAG = "HttpAsyncTask";

    /**
     * Request in flight. execute sets it, and a response or error callback resets it to null, so a
     * later cancel passes null and does nothing.
     */
    private Request mRequest = null;
    /**
     * Timeout in seconds; zero or less means no timeout runnable is scheduled.
     */
    private int mTimeOutSeconds = 0;
    /**
     * Created on the first execute that has a positive timeout and reused after that, so the
     * callbacks remove the same instance that was posted.
     */
    private Runnable mTimeoutHandler = null;
    /**
     * Time taken just after submission; it is used only to log how long the call took.
     */
    private long mSubmitTimestamp = 0;

    /**
     * Called only when a response arrives and a listener is set; it receives the raw body bytes.
     */
    protected abstract T parseResult(byte[] httpResult);

    protected abstract int getMethod();

    protected abstract String getUrl();

    private HttpListener<T> mListener = null;

    public HttpAsyncTask(HttpListener<T> listener) {
        mListener = listener;
    }

    public void setListener(HttpListener<T> listener) {
        this.mListener = listener;
    }

    public void setTimeOutSeconds(int seconds) {
        this.mTimeOutSeconds = seconds;
    }

    protected String getHost() {
        return Constants.getHost();
    }

    protected Map<String, String> getParams() {
        return null;
    }

    protected Map<String, String> getHeaders() {
        return null;
    }

    protected String getToken(){
        return "";
    }

    protected String getBodyContentType() {
        return null;
    }

    /**
     * you should override this method if the http post contains application/xml
     *
     */
    protected byte[] getBody() {
        return null;
    }

    /**
     * When getUrl returns null or empty, this only logs a warning and returns, and no listener
     * callback is made.
     */
    public final void execute() {
        LogEx.method(getClass().getName());

        String url = getUrl();
        if(TextUtils.isEmpty(url)) {
            LogEx.w(TAG, "Request URL is null!!!");
            return;
        }
        mRequest = new Request(getMethod(), url,
                new Response.ResponseListener() {
                    @Override
                    public void onResponse(byte[] httpResult, boolean modifyflag) {
                        long cost = (System.currentTimeMillis() - mSubmitTimestamp);
                        LogEx.d(TAG, HttpAsyncTask.this.getClass().getName() + " cost = " + cost + "ms, response = " + httpResult);
                        // The answer came first, so the pending timeout must not fire a second
                        // callback to the listener.
                        ThreadManager.removeMainThreadRunnable(mTimeoutHandler);
                        if (mListener != null) {
                            T result = parseResult(httpResult);
                            mListener.onResult(result);
                        }
                        mRequest = null;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(String message) {
                        long cost = (System.currentTimeMillis() - mSubmitTimestamp);
                        LogEx.e(TAG, HttpAsyncTask.this.getClass().getName() + " cost = " + cost + "ms, Error = " + message);
                        ThreadManager.removeMainThreadRunnable(mTimeoutHandler);
                        if (mListener != null) {
                            mListener.onError(HttpListener.HttpError.ERROR_NETWORK, message);
                        }
                        mRequest = null;
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // A null or empty map falls back to Request.getHeaders, which returns null, so no
                // headers are added.
                Map<String, String> headers = HttpAsyncTask.this.getHeaders();
                if (headers != null && !headers.isEmpty()) {
                    LogEx.d(TAG, "HttpAsyncTask headers = " + headers.toString());
                } else {
                    LogEx.d(TAG, "HttpAsyncTask headers = null");
                    headers = super.getHeaders();
                }
                return headers;
            }

            @Override
            public byte[] getBody() {
                byte[] body = HttpAsyncTask.this.getBody();
                if (body != null) {
                    LogEx.d(TAG, "body = " + new String(body));
                } else {
                    LogEx.d(TAG, "body = null");
                    // Falls back to Request.getBody, which returns null, so the task sends no
                    // body.
                    body = super.getBody();
                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                String contentType = HttpAsyncTask.this.getBodyContentType();
                if (contentType == null) {
                    // The default is form-urlencoded with the params encoding, for example
                    // charset=UTF-8.
                    contentType = super.getBodyContentType();
                }
                return contentType;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = HttpAsyncTask.this.getParams();
                if (params != null && !params.isEmpty()) {
                    LogEx.d(TAG, "params = " + params.toString());
                } else {
                    LogEx.d(TAG, "params = null");
                    // A null or empty map falls back to Request.getParams, which returns null, so
                    // the URL is sent without added query parameters.
                    params = super.getParams();
                }
                return params;
            }

            @Override
            protected String getParamsEncoding() {
                return super.getParamsEncoding();
            }
        };
        // The request runs on a worker thread of the manager, and the callbacks above are posted
        // back through notifyUI.
        HttpRequestManager.getInstance().add(mRequest);
        mSubmitTimestamp = System.currentTimeMillis();
        if(mTimeOutSeconds > 0) {
            // 开启超时处理函数
            if(mTimeoutHandler == null) {
                mTimeoutHandler = new Runnable() {
                    @Override
                    public void run() {
                        // Marks the request canceled so that a response arriving later is not
                        // delivered, which leaves ERROR_TIMEOUT as the only callback.
                        cancel();
                        if (mListener != null) {
                            mListener.onError(HttpListener.HttpError.ERROR_TIMEOUT, "");
                        }
                    }
                };
            }
            // Converts seconds to milliseconds; for example, 15 becomes 15000.
            ThreadManager.runOnUiThreadDelay(mTimeoutHandler, mTimeOutSeconds * 1000);
        }
    }

    /**
     * Only sets the cancel flag: a call still running is not interrupted, but its result is not
     * delivered. Before execute, or after a callback, mRequest is null and nothing happens.
     */
    public void cancel() {
        HttpRequestManager.getInstance().cancel(mRequest);
    }
}

/*
 * Builds request URLs in two ways. A fluent builder joins a host and a request path with exactly
 * one slash and appends the collected parameters, form-encoded in UTF-8. A static helper inserts
 * one raw name=value pair into an existing URL, keeps any #fragment at the end, and leaves a
 * parameter that is already present alone. getUrl throws UrlException when the host is empty or
 * the path is null.
 */
package com.leo.game.common.network.framework;

import android.text.TextUtils;

import com.leo.game.common.debug.LogEx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlBuilder {
    private static final String TAG = "UrlBuilder";

    /**
     * A HashMap, so a repeated name keeps the last value and the order of the query is not fixed.
     */
    private HashMap<String, String> mUrlParams = new HashMap<String, String>();
    private String mHost;
    private String mRequestUri;

    public UrlBuilder buildHost(String host) {
        mHost = host;
        return this;
    }

    public UrlBuilder buildRequestUri(String requestUri) {
        mRequestUri = requestUri;
        return this;
    }

    /**
     * Adds no parameters; it only returns this.
     */
    public UrlBuilder buildCommonParams() {
        return this;
    }

    public UrlBuilder buildParam(String name, String value) {
        mUrlParams.put(name, value);
        return this;
    }

    public String getUrl() throws UrlException {
        // An empty request path is allowed and yields the host alone; only null is rejected.
        if (TextUtils.isEmpty(mHost) || mRequestUri == null) {
            LogEx.e(UrlBuilder.TAG, "host or request uri is empty");
            throw new UrlException("host or request uri is empty");
        }
        String rtnUrl = "";
        if (TextUtils.isEmpty(mRequestUri)) {
            rtnUrl = mHost;
        } else if (mHost.endsWith("/") && mRequestUri.startsWith("/")) {
            rtnUrl = mHost + mRequestUri.substring(1);
        } else if (!mHost.endsWith("/") && !mRequestUri.startsWith("/")) {
            rtnUrl = mHost + "/" + mRequestUri;
        } else {
            rtnUrl = mHost + mRequestUri;
        }
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        for (Iterator<Map.Entry<String, String>> iter = mUrlParams.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<String, String> entry = iter.next();
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        if (params.size() > 0) {
            // Form encoding, so a value "a b" becomes "a+b".
            String para = URLEncodedUtils.format(params, "UTF-8");
            int index = rtnUrl.indexOf("?");
            // A host or path that already has a query gets "&" instead of a second "?".
            if (index < 0) {
                rtnUrl += "?" + para;
            } else {
                rtnUrl += "&" + para;
            }
        }
        LogEx.d(UrlBuilder.TAG, "getUrl(): " + rtnUrl);
        return rtnUrl;
    }

    /**
     * Name and value are inserted as given, without encoding. A null or empty url is returned
     * unchanged.
     */
    public static String addParam(String url, String name, String value) {
        if (!TextUtils.isEmpty(url)) {
            String tmpUrl = url;
            String param = name + "=";
            int index = tmpUrl.indexOf("?");
            // A question mark inside the #fragment does not start a query.
            if (tmpUrl.indexOf("#") >= 0 && index > tmpUrl.indexOf("#")) {
                index = -1;
            }
            if (index < 0) {
                // 没有参数
                String hashUrl = null;
                int hashIndex = tmpUrl.indexOf("#");
                StringBuilder sb = null;
                if (hashIndex < 0) {
                    // 没有井号
                    sb = new StringBuilder(tmpUrl);
                } else {
                    // 有井号
                    hashUrl = tmpUrl.substring(hashIndex);
                    tmpUrl = tmpUrl.substring(0, hashIndex);
                    sb = new StringBuilder(tmpUrl);
                }
                sb.append("?").append(param).append(value);

                if (hashUrl != null) {
                    sb.append(hashUrl);
                }
                tmpUrl = sb.toString();
            } else {
                // If "&k=" or "?k=" already follows the start of the query, the URL is returned
                // unchanged and the old value stays.
                int indexParam = tmpUrl.indexOf("&" + param, index);
                if (indexParam < 0) {
                    indexParam = tmpUrl.indexOf("?" + param, index);
                    if (indexParam < 0) {
                        String hashUrl = null;
                        int hashIndex = tmpUrl.indexOf("#");
                        StringBuilder sb = null;
                        String realUrl = null;
                        if (hashIndex < 0) {
                            // 没有井号
                            realUrl = tmpUrl;
                            sb = new StringBuilder(realUrl);
                        } else {
                            // 有井号
                            hashUrl = tmpUrl.substring(hashIndex);
                            realUrl = tmpUrl.substring(0, hashIndex);
                            sb = new StringBuilder(realUrl);
                        }
                        if (!realUrl.endsWith("&") && !realUrl.endsWith("?")) {
                            sb.append("&");
                        }
                        sb.append(param).append(value);
                        if (hashUrl != null) {
                            sb.append(hashUrl);
                        }
                        tmpUrl = sb.toString();
                    }
                }
            }
            url = tmpUrl;
        }
        return url;
    }

    /**
     * Checked exception thrown by getUrl when the host is empty or the path is null.
     */
    public static class UrlException extends Exception {
        public UrlException() {
            super();
        }

        public UrlException(String detailMessage) {
            super(detailMessage);
        }
    }
}

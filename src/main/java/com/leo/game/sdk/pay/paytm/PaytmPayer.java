/*
 * Starts a payment SDK transaction for a PaytmRequest and routes its events back through a
 * PaytmCallback. Callers share one lazily created instance. Before each start it builds checksum
 * generate and verify URLs on the configured host under the app key path. If either URL could not
 * be built, it falls back to a pair of empty strings. It also maps response codes to the short
 * messages that PaytmResult uses.
 */
package com.leo.game.sdk.pay.paytm;

import android.content.Context;
import android.text.TextUtils;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.network.framework.UrlBuilder;
import com.leo.game.common.utils.Constants;
import com.leo.game.sdk.LeoGameAgent;
import com.leo.game.sdk.pay.PayActivity;
import com.paytm.pgsdk.c;
import com.paytm.pgsdk.i;

public class PaytmPayer {

    private static PaytmPayer instance;

    /**
     * The first call creates the instance inside a lock on the class, and the inner null check
     * stops two racing threads from each creating one.
     */
    public static PaytmPayer getInstance() {
        if (instance == null) {
            synchronized (PaytmPayer.class) {
                if (instance == null) {
                    instance = new PaytmPayer();
                }
            }
        }
        return instance;
    }

    //received as array, responseCode will return the mapped message
    public static String getResultMessage(int responseCode) {
        // Codes index the four slash-separated names: 0 "OK", 1 "User cancelled", 2 "network
        // failed" and 3 "Unknown". A negative or larger code such as 7 throws
        // ArrayIndexOutOfBoundsException, which is caught below, and also yields "Unknown".
        String names = "OK/User cancelled/network failed/Unknown";
        String[] messages = names.split("/");
        String ret = "Unknown";
        try {
            ret = messages[responseCode];
        } catch (Exception e) {
            ret = "Unknown";
        }
        return ret;
    }

    private c buildCredentials() {
        String genUrl = getChecksumUrl();
        c s = null;
        // TextUtils.isEmpty is true for null as well, so a URL the builder failed to produce leads
        // to the empty pair. Both URLs must be present before they are passed on together.
        if (TextUtils.isEmpty(genUrl)) {
            s = new c("", "");
        } else {
            String verifyUrl = getChecksumVerifyUrl();
            if (TextUtils.isEmpty(verifyUrl)) {
                s = new c("", "");
            } else {
                s = new c(genUrl, verifyUrl);
            }
        }
        return s;
    }

    private String getChecksumUrl() {
        UrlBuilder builder = new UrlBuilder()
                .buildHost(Constants.getHost())
                .buildRequestUri(String.format("/%s/payment/paytm/checksum/generate", LeoGameAgent.mAppKey))
                .buildCommonParams();
        // Stays null if getUrl throws, after the error is logged; buildCredentials checks for that
        // with TextUtils.isEmpty.
        String targetUrl = null;
        try {
            targetUrl = builder.getUrl();
        } catch (UrlBuilder.UrlException e) {
            LogEx.e("PaytmHelper", "checksum generation url exception!!!!", e);
        }
        LogEx.d("PaytmHelper", targetUrl);
        return targetUrl;
    }

    private String getChecksumVerifyUrl() {
        UrlBuilder builder = new UrlBuilder()
                .buildHost(Constants.getHost())
                .buildRequestUri(String.format("/%s/payment/paytm/checksum/verify", LeoGameAgent.mAppKey))
                .buildCommonParams();
        String targetUrl = null;
        try {
            targetUrl = builder.getUrl();
        } catch (UrlBuilder.UrlException e) {
            LogEx.e("PaytmHelper", "checksum verify url exception!!!!", e);
        }
        LogEx.d("PaytmHelper", targetUrl);
        return targetUrl;
    }

    public void startTransaction(Context context, PaytmRequest request, final PayActivity.PayCallback callback) {
        LogEx.enter();
        i paytm = i.b();
        // Receives the pair from buildCredentials, which is rebuilt on every call, so a change of
        // host or app key applies to the next transaction.
        paytm.a(request, buildCredentials(), null);
        // A new PaytmCallback per transaction binds this request and this callback to that
        // transaction's events.
        paytm.a(context, true, true, new PaytmCallback(this, callback, request));
        LogEx.leave();
    }
}

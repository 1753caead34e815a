/*
 * An OkHttpClient subclass with no added members, so it behaves as OkHttpClient.
 */
package com.velvilix.leoaccount.internal;

import com.squareup.okhttp.OkHttpClient;

public class HttpClientImpl extends OkHttpClient {
}

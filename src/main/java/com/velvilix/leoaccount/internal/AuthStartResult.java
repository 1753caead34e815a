/*
 * Holds the four strings a sign-in start returns: start URL, callback path, cookie URL and client
 * id. AuthStartConfig holds the request that fetches them. A config is made only through
 * AuthStartConfigBuilder. start() then sends a GET to the API server's /auth/start/ endpoint and
 * hands the reply to AuthStartCallback together with the caller's LoginCallback. The result fields
 * are package-visible and have no setters; the getters only read them.
 */
package com.velvilix.leoaccount.internal;

import android.os.Handler;

import com.velvilix.leoaccount.LeoAccountSdk;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class AuthStartResult {
    
    String authUrl;
    String callbackUri;
    String clearCookieDomain;
    String clientId;
    
    public String getStartUrl() {
        return authUrl;
    }
    
    public String getCallbackPath() {
        return callbackUri;
    }
    
    public String getCookieUrl() {
        return clearCookieDomain;
    }
    
    /**
     * The client id the sign-in provider knows this application by.
     */
    public String getSource() {
        return clientId;
    }

    public static class AuthStartConfig {

        private OkHttpClient httpClient;
        private String platform;
        private String authType;
        private String applicationId;
        Handler handler;

        public void start(LoginCallback callback) {
            // Values are joined without URL-encoding, and a null field appears as the text null.
            // For example, authType x, application app and platform android give
            // <api>/auth/start/x?application=app&version=<main version>&platform=android.
            String url = LeoAccountSdk.getApiServerUrl() + "/auth/start/" + authType + "?application=" + applicationId + "&version=" + LeoAccountSdk.getMainVersion()
                    + "&platform=" + platform;
            Request request = new Request.Builder().url(url).build();
            httpClient.newCall(request).enqueue(new AuthStartCallback(this, callback));
        }
        
        public static class AuthStartConfigBuilder {
            
            private String platform;
            private String authType;
            private String applicationId;
            
            public AuthStartConfigBuilder setApplicationId(String appId) {
                applicationId = appId;
                return this;
            }
            
            public AuthStartConfigBuilder setAuthType(String auth) {
                authType = auth;
                return this;
            }
            
            public AuthStartConfigBuilder setPlatform(String platform) {
                this.platform = platform;
                return this;
            }
            
            /**
             * Copies only the three request values; the HTTP client and Handler come from the
             * private constructor.
             */
            public AuthStartConfig build() {
                AuthStartConfig config = new AuthStartConfig();
                config.applicationId = applicationId;
                config.authType = authType;
                config.platform = platform;
                return config;
            }
            
        }
        
        /**
         * A Handler built with no Looper argument binds to the current thread's Looper, so build()
         * must run on a thread that has one.
         */
        private AuthStartConfig() {
            httpClient = new HttpClientImpl();
            handler = new Handler();
        }
        
    }
    
}

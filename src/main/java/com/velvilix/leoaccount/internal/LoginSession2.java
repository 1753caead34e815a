package com.velvilix.leoaccount.internal;

import android.os.Handler;

import com.velvilix.leoaccount.LeoAccountSdk;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class LoginSession2 {
    
    String session;
    String sidSeq;
    String uid;
    String source;
    
    public String getSession() {
        return session;
    }
    
    public String getSidSeq() {
        return sidSeq;
    }
    
    public String getUid() {
        return uid;
    }
    
    public String getSource() {
        return source;
    }

    public static class SessionStarter {

        private OkHttpClient httpClient;
        private String platform;
        private String authType;
        private String applicationId;
        Handler handler;

        public void start(LoginCallback callback) {
            String url = "https://api.account-service.example/auth/start/" + authType + "?application=" + applicationId + "&version=" + LeoAccountSdk.getMainVersion()
                    + "&platform=" + platform;
            Request request = new Request.Builder().url(url).build();
            httpClient.newCall(request).enqueue(new AuthStartCallback(this, callback));
        }
        
        public static class SessionStarterBuilder {
            
            private String platform;
            private String authType;
            private String applicationId;
            
            public SessionStarterBuilder setApplicationId(String appId) {
                applicationId = appId;
                return this;
            }
            
            public SessionStarterBuilder setAuthType(String auth) {
                authType = auth;
                return this;
            }
            
            public SessionStarterBuilder setPlatform(String platform) {
                this.platform = platform;
                return this;
            }
            
            public SessionStarter build2() {
                SessionStarter session = new SessionStarter();
                session.applicationId = applicationId;
                session.authType = authType;
                session.platform = platform;
                return session;
            }
            
        }
        
        private SessionStarter() {
            httpClient = new HttpClientImpl();
            handler = new Handler();
        }
        
    }
    
}

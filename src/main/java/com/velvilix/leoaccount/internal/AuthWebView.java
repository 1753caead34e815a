/*
 * Hosts a web sign-in flow inside a WebView. initAuth configures JavaScript, storage and the view
 * client, and loadAuthStartUrl requests a start config, passing an AuthWebViewCallback.
 * loadAuthUrl takes an AuthStartResult, blanks the cookies of its cookie URL and loads its start
 * URL. shouldOverrideUrlLoading hands URLs on the API host whose path contains the callback path
 * to the AuthCallback, and uninitAuth writes the blanked cookies back, so setCallback must come
 * before loading.
 */
package com.velvilix.leoaccount.internal;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velvilix.leoaccount.LeoAccountException;
import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.LoginClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class AuthWebView extends WebView {
	private final static String TAG = "leoaccount.AuthWebView";
	
	private boolean mOriginAcceptCookie;
	LoginClient mLoginClient;
	private AuthWebViewClient mWebViewClient;
	AuthCallback mCallback;
	LoginClient.UICallback mUICallback;

	private AuthStartResult mConfig;
	/**
	 * Cookie name/value pairs blanked by clearCookie, kept until restoreCookie writes them back;
	 * null when nothing is pending.
	 */
	private Vector mCookieToRestore;

	public AuthWebView(Context context) {
		super(context);
	}

	public AuthWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AuthWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// invalidates the cookies of the config's cookie url and keeps the
	// former values for restoreCookie
	private void clearCookie() {
		// Each cookie is overwritten with the value -1 rather than removed: "sid=abc; lang=en"
		// becomes sid=-1 and lang=-1, and the original pairs are kept for restoreCookie. With no
		// cookie URL or no parsable cookie, mCookieToRestore is left unchanged.
		if (CryptoUtils.isNullOrEmptyString(mConfig.getCookieUrl())) return;
		CookieManager cookieManage = CookieManager.getInstance();
        String cookieString = cookieManage.getCookie(mConfig.getCookieUrl());
        Vector fields = getCookieFieldsByUrl(cookieString);
        if (fields == null || fields.isEmpty()) return;
        int length = fields.size();
		for (int i = 0; i < length; i++) {
			String[] pairs = (String[]) fields.get(i);
			cookieManage.setCookie(mConfig.getCookieUrl(), pairs[0] + "=-1");
		}
		// On API 21 and later, changes are persisted through CookieManager.flush; older releases
		// sync through CookieSyncManager.
		if (Build.VERSION.SDK_INT >= 21)
			cookieManage.flush();
		else
			CookieSyncManager.createInstance(getContext()).sync();
		mCookieToRestore = fields;
	}

	/**
	 * Splits a cookie string on ";" and each trimmed part on the first "=", so "a=b=c" gives
	 * ["a","b=c"]. Parts without "=" are dropped, and null is returned for empty input or when no
	 * pair remains.
	 */
	private Vector getCookieFieldsByUrl(String cookieString){
		if (cookieString == null || cookieString.length() == 0) return null;
		String[] strCookies = cookieString.split(";");
		int length = strCookies.length;
		for (int i = 0; i < length; i++) {
			strCookies[i] = strCookies[i].trim();
		}
		Vector cookieFields = new Vector();
		for(int i = 0; i < length; i++){
			if (strCookies == null || strCookies.length == 0) break;
            if (strCookies[i].contains("=")) 
                cookieFields.add(strCookies[i].split("=", 2));
        }
        return cookieFields.isEmpty() ? null : cookieFields;
	}
	
	final void loadAuthUrl(AuthStartResult result) {
		mConfig = result;
		// A start URL and a callback path are both required; without either, the error goes to
		// mCallback and no cookie is touched and no page is loaded.
		if (CryptoUtils.isNullOrEmptyString(mConfig.getStartUrl())
				|| CryptoUtils.isNullOrEmptyString(mConfig.getCallbackPath())) 
			mCallback.onAuthError(new LeoAccountException("invalid auth config"));
		else {
			clearCookie();
			loadUrl(mConfig.getStartUrl());
		}
	}

	private void restoreCookie() {
		if (mConfig == null || mConfig.getCookieUrl() == null || mCookieToRestore == null) return;
		
		CookieManager cookieManage = CookieManager.getInstance();
		int length = mCookieToRestore.size();
		for (int i = 0; i < length; i++) {
			String[] tmp = (String[]) mCookieToRestore.get(i);
			// Only entries that have a value part are written back as name=value.
			if (tmp.length > 1) {
				String str = tmp[0] + "=" + tmp[1];
				cookieManage.setCookie(mConfig.getCookieUrl(), str);
			}
		}
		if (Build.VERSION.SDK_INT >= 21) cookieManage.flush();
		else CookieSyncManager.createInstance(getContext()).sync();
		// Cleared so that a second uninitAuth does not write the cookies again.
		mCookieToRestore = null;
	}

	public void initAuth() {
		setWebChromeClient(new JsAlertChromeClient());
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    if (Build.VERSION.SDK_INT >= 19) getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSaveFormData(false);
        getSettings().setSavePassword(false);
		mWebViewClient = new AuthWebViewClient();
		setWebViewClient(mWebViewClient);
	}

	public void loadAuthStartUrl(final String authType,
			final String applicationId) {
		AuthStartResult.AuthStartConfig config = (new AuthStartResult.AuthStartConfig.AuthStartConfigBuilder())
				.setApplicationId(applicationId).setAuthType(authType)
				.setPlatform("web").build();
		// The UI callback is notified with this view before the config request is started.
		mUICallback.onPreRequestConfig(mLoginClient, AuthWebView.this);
		config.start(new AuthWebViewCallback(AuthWebView.this));
	}

	public void onPageFinished(String url) {
	}
	
	public void setCallback(LoginClient client, AuthCallback callback, LoginClient.UICallback uiCallback){
		mLoginClient = client;
		mCallback = callback;
		mUICallback = uiCallback;
	}

	/**
	 * Returns true only when mCallback accepts the URL; unparsable URLs, other authorities, paths
	 * without the callback path and an unset callback all give false. mConfig must already be set
	 * by loadAuthUrl. With callback path "/cb", a URL on the API host with path "/auth/cb" goes to
	 * shouldHandleUrl.
	 */
	public boolean shouldOverrideUrlLoading(String url) {
		if (url != null && mCallback != null) {
			URL authUrl;
			try {
				authUrl = new URL(url);
			} catch (MalformedURLException ex) {
				return false;
			}
			String urlPath = authUrl.getPath();
			// The authority (host plus any port) must equal API_SERVER_HOST exactly, while the
			// callback path only needs to appear somewhere in the path.
			if (authUrl.getAuthority().equals(LeoAccountSdk.API_SERVER_HOST)
					&& urlPath.contains(mConfig.getCallbackPath())) {
				URL authCallbackUrl;
				try {
					authCallbackUrl = new URL(url);
				} catch (MalformedURLException ex) {
					LeoAccountException exception = new LeoAccountException(
							"authCallbackUrl is not valid");
					LogUtil.logErrorWithCause(TAG, exception.getMessage(), exception);
					if (mCallback != null) 
						mCallback.onAuthError(exception);
					return false;
				}
				return mCallback.shouldHandleUrl(authCallbackUrl);
			}
		}
		return false;
	}

	public void uninitAuth() {
		restoreCookie();
	}
	
	public interface AuthCallback {
		public boolean shouldHandleUrl(URL url);
		public void onAuthError(LeoAccountException exception);
	}

}

/*
 * Signs in through an installed Facebook app and falls back to the provider's web flow when no
 * suitable app can be used. start first probes for a trusted app intent, shows an empty View, and
 * asks the server for auth config through AuthStartResult. FacebookAppAuthCallback then calls
 * startLogin, which launches the app for a result using the returned client id.
 * handleActivityResult reads the app's reply and, on success, sends the access token to the server
 * through a BaseLoginSessionClient. Later steps use the activity and callback that start saves, so
 * start must run first.
 */
package com.velvilix.leoaccount.internal.provider.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.velvilix.leoaccount.LeoAccountException;
import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.internal.CallbackManager;
import com.velvilix.leoaccount.internal.CryptoUtils;
import com.velvilix.leoaccount.internal.LogUtil;
import com.velvilix.leoaccount.internal.LoginActivity;
import com.velvilix.leoaccount.internal.LoginCallback;
import com.velvilix.leoaccount.internal.AuthStartResult;
import com.velvilix.leoaccount.internal.BaseLoginSessionClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAppAuth {

	/**
	 * Error values that make handleActivityResult switch to the web flow instead of failing.
	 */
	private static final Collection killSwitchErrors = CryptoUtils
			.asUnmodifiableCollection(new String[] { "service_disabled",
					"AndroidAuthKillSwitchException" });
	/**
	 * Error values that handleActivityResult reports as a plain completion rather than as an
	 * error.
	 */
	private static final Collection deniedErrors = CryptoUtils
			.asUnmodifiableCollection(new String[] { "access_denied",
					"OAuthAccessDeniedException" });

	private BaseLoginSessionClient authRequest;
	private Activity activity;

	/**
	 * These fields are package-private so FacebookAppAuthCallback can forward errors to the caller
	 * and reach the view.
	 */
	LoginCallback callback;
	FacebookLoginProvider provider;
	View view;

	protected FacebookAppAuth(FacebookLoginProvider provider) {
		super();
		this.provider = provider;
	}

	/**
	 * Returns the intent only when some activity resolves it and the package owning that activity
	 * passes the resolver's trust check. Otherwise it returns null, so the caller moves on to the
	 * next package.
	 */
	private static Intent validateIntent(Context context, Intent intent,
			AppResolver appResolver) {
		if (intent == null)
			return null;

		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(
				intent, 0);

		if (resolveInfo == null)
			return null;

		String packageName = resolveInfo.activityInfo.packageName;

		if (!appResolver.isTrustedPackage(context, packageName))
			return null;

		return intent;
	}

	/**
	 * Tries each resolver in list order, Katana before Wakizashi, and builds a ProxyAuth intent
	 * for that package. It returns the first intent that validates, or null when the list runs
	 * out. The scope and e2e extras are added only when non-empty, so the empty TreeSet passed by
	 * callers adds no scope.
	 */
	private static Intent buildAuthIntent(Context context, String clientId,
			Collection scopes, String e2e, boolean isRerequest,
			boolean isReauthorize, Audience audience) {
		Iterator iterator = resolvers.iterator();

		Intent intent = null;

		AppResolver resolver;
		do {
			if (!iterator.hasNext())
				return null;

			resolver = ((AppResolver) iterator.next());
			intent = new Intent().setClassName(resolver.getPackageName(),
					"com.facebook.katana.ProxyAuth").putExtra("client_id",
					clientId);

			if (!CryptoUtils.isNullOrEmptyCollection(scopes)) {
				intent.putExtra("scope", TextUtils.join(",", scopes));
			}

			if (!CryptoUtils.isNullOrEmptyString(e2e)) {
				intent.putExtra("e2e", e2e);
			}

			intent.putExtra("response_type", "token,signed_request")
					.putExtra("return_scopes", "true");
			// Every call here passes isReauthorize as false, so no default_audience is added; NONE
			// would supply null.
			if (isReauthorize) {
				intent.putExtra("default_audience", audience.getValue());
			}
			intent.putExtra("legacy_override", "v2.4");
			if (isRerequest)
				intent.putExtra("auth_type", "rerequest");
			intent = validateIntent(context, intent, resolver);
		} while (intent == null);

		return intent;
	}

	/**
	 * Reads "error" and falls back to "error_type"; returns null when neither is present.
	 */
	private String getError(Bundle response) {
		String error = response.getString("error");
		if (error == null) {
			error = response.getString("error_type");
		}
		return error;
	}

	/**
	 * The order of this list sets the lookup priority in buildAuthIntent.
	 */
	private static List createResolvers() {
		ArrayList list = new ArrayList();
		list.add(new KatanaResolver());
		list.add(new WakizashiResolver());
		return list;
	}

	/**
	 * Runs after the server returns auth config, and an empty source aborts with an error. The
	 * source becomes the client_id extra. When no trusted app resolves, or the launch throws
	 * ActivityNotFoundException, the provider switches to the web flow instead.
	 */
	void startLogin(AuthStartResult result) {
		if (CryptoUtils.isNullOrEmptyString(result.getSource())) {
			this.callback.onError(new LeoAccountException(
					"invalid auth config"));
			return;
		}

		Context context = LeoAccountSdk.getContext();

		Intent intent = buildAuthIntent(context, result.getSource(),
				new TreeSet(), buildState(), false, false, Audience.NONE);

		if (intent != null) {
			try {
				// Uses the activity saved by start; the reply comes back through
				// handleActivityResult carrying the same request code.
				activity.startActivityForResult(
						intent,
						CallbackManager.LoginRequestCode.Login
								.getRequestCode());
			} catch (ActivityNotFoundException e) {
				this.provider.retryWebLogin();
			}
			return;
		} else {
			this.provider.retryWebLogin();
			return;
		}
	}

	/**
	 * Produces a JSON object with a single "init" field holding the current time in milliseconds;
	 * it is sent as the e2e extra.
	 */
	private static String buildState() {
		JSONObject json = new JSONObject();
		try {
			json.put("init", System.currentTimeMillis());
		} catch (JSONException e) {
		}
		return json.toString();
	}

	/**
	 * Reads "error_message" and falls back to "error_description".
	 */
	private String getErrorMessage(Bundle response) {
		String errorMessage = response.getString("error_message");
		if (errorMessage == null) {
			errorMessage = response.getString("error_description");
		}
		return errorMessage;
	}

	private static abstract class AppResolver {

		/**
		 * Hex SHA-1 digests of accepted signing certificates. The set is static in the base class,
		 * so both resolvers share it.
		 */
		private static final HashSet signatureHashes;

		static {
			signatureHashes = createSignatureHashes();
		}

		private static HashSet createSignatureHashes() {
			HashSet hashes = new HashSet();
			hashes.add("8a3c4b262d721acd49a4bf97d5213199c86fa2b9");
			hashes.add("a4b7452e2ed8f5f191058ca7bbfd26b0d3214bfc");
			hashes.add("5e8f16062ea3cd2c4a0d547876baa6f38cabf625");
			return hashes;
		}

		protected abstract String getPackageName();

		/**
		 * Apart from the emulator shortcut below, a package that is not installed is rejected. An
		 * installed package is accepted as soon as any one of its signatures, hashed with
		 * CryptoUtils.sha1Hex, is found in signatureHashes.
		 */
		public boolean isTrustedPackage(Context context, String packageName) {
			boolean result = true;

			String brand = Build.BRAND;
			int flags = context.getApplicationInfo().flags;

			// a debuggable app on an emulator skips the signature check
			if (brand.startsWith("generic") && (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				return true;
			}

			PackageInfo packageInfo = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						packageName, PackageManager.GET_SIGNATURES);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}

			for (Signature signature : packageInfo.signatures) {
				String sigHash = CryptoUtils.sha1Hex(signature.toByteArray());
				if (signatureHashes.contains(sigHash)) {
					return result;
				}
			}
			return false;
		}

	}

	private static class KatanaResolver extends AppResolver {

		private KatanaResolver() {
			super();
		}

		@Override
		protected String getPackageName() {
			return "com.facebook.katana";
		}

	}

	private static class WakizashiResolver extends AppResolver {

		private WakizashiResolver() {
			super();
		}

		@Override
		protected String getPackageName() {
			return "com.facebook.wakizashi";
		}

	}

	/**
	 * Built once when the class initializes; buildAuthIntent iterates over it on every call.
	 */
	private static List resolvers = createResolvers();

	/**
	 * Each constant maps to the value of the default_audience extra; NONE carries null.
	 */
	private static enum Audience {
		NONE(null), ONLY_ME("only_me"), FRIENDS("friends"), EVERYONE(
				"everyone");

		private Audience(String _value) {
			value = _value;
		}

		public String getValue() {
			return value;
		}

		private final String value;

	}

	/**
	 * Results with any other request code are ignored. A null data intent is reported as
	 * onComplete.
	 */
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode != CallbackManager.LoginRequestCode.Login
				.getRequestCode())
			return;

		if (data == null) {
			this.callback.onComplete();
			return;
		}

		// For a cancelled result, only an error_code of CONNECTION_FAILURE becomes onError with
		// the error message; any other cancel completes without an error.
		if (resultCode == Activity.RESULT_CANCELED) {
			Bundle extras = data.getExtras();
			String error = getError(extras);

			boolean isCancelled = "CONNECTION_FAILURE".equals(extras
					.getString("error_code"));
			if (isCancelled) {
				String errorMessage = getErrorMessage(extras);
				this.callback.onError(new LeoAccountException(errorMessage));
			} else {
				this.callback.onComplete();
			}
		} else if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			String error = getError(extras);
			String errorCode = extras.getString("error_code");
			String errorMessage = getErrorMessage(extras);
			String restoredState = extras.getString("e2e");

			// Any one of the three error fields marks a failure, and the error value then picks
			// the path. Kill-switch values retry on the web and denied values complete quietly.
			// Everything else goes to onError, including an error_code that comes with no error.
			if ((error != null) || (errorCode != null)
					|| (errorMessage != null)) {
				if (killSwitchErrors.contains(error)) {
					this.provider.retryWebLogin();
				} else if (deniedErrors.contains(error)) {
					this.callback.onComplete();
				} else {
					this.callback.onError(new LeoAccountException(errorMessage));
				}
			} else {
				// success case

				String accessToken = extras.getString("access_token");

				// Example: with API server S, client name A, version V and token T, the URL is
				// S/auth/callback/facebook/A?version=V&access_token=T&platform=android.
				String strUrl = LeoAccountSdk.getApiServerUrl() + "/auth/callback/facebook/"
						+ this.provider.getLoginClient().getAppInfo()
								.getDisplayName()
						+ "?version="
						+ LeoAccountSdk.getMainVersion()
						+ "&access_token="
						+ accessToken
						+ "&platform=android";

				LogUtil.checkNull(authRequest,
						"leoaccount.FacebookLoginProvider",
						"AuthWebView.onAuthCallback");

				BaseLoginSessionClient.LoginSessionClientBuilder builder = new BaseLoginSessionClient.LoginSessionClientBuilder();

				URL url = null;
				try {
					url = new URL(strUrl);
				} catch (MalformedURLException e) {
					LogUtil.logErrorWithCause(
							"leoaccount.FacebookLoginProvider",
							"callback url is not valid", e);
					callback.onError(new LeoAccountException(e));
					return;
				}

				// The new client is kept in authRequest and logs in with the caller's callback,
				// which receives the final result.
				authRequest = builder
						.setApplicationInfo(
								this.provider.getLoginClient().getAppInfo())
						.setAuthUrl(url)
						.setClientId(provider.getProviderName()).build();

				authRequest.login(this.callback);
				return;
			}
		} else {
			// Any result code other than OK or CANCELED is reported as an error.
			this.callback.onError(new LeoAccountException(
					"Unexpected resultCode from authorization"));
		}

	}

	/**
	 * The first buildAuthIntent call passes an empty client id only to learn whether a trusted app
	 * exists; the real id comes later from the server, in startLogin.
	 */
	public void start(LoginActivity activity, LoginCallback callback) {
		LogUtil.checkNull(this.callback, "leoaccount.FacebookLoginProvider",
				"AppProvider start");

		this.activity = activity;
		this.callback = callback;

		Intent intent = buildAuthIntent(LeoAccountSdk.getContext(), "",
				new TreeSet(), buildState(), false, false, Audience.NONE);

		if (intent == null) {
			this.provider.retryWebLogin();
			return;
		}

		// A blank View becomes the activity's content and is handed to the UI callback's
		// pre-request hook. The auth-config request then follows, and its reply reaches a new
		// FacebookAppAuthCallback, which passes the same view to the post-response hook.
		view = new View(this.activity);

		this.activity.setContentView(view);

		this.provider.getLoginClient().getUICallback()
				.onPreRequestConfig(provider.getLoginClient(), view);

		(new AuthStartResult.AuthStartConfig.AuthStartConfigBuilder())
				.setApplicationId(
						this.provider.getLoginClient().getAppInfo()
								.getDisplayName())
				.setAuthType(this.provider.getProviderName())
				.setPlatform("android").build()
				.start(new FacebookAppAuthCallback(this));
	}
}

/*
 * Runs the account SDK's sign-in paths against a SignInServer on loopback: web sign-in for
 * Facebook and Google, the Facebook app path falling back to the web, a refused Google token, a
 * saved session, a session shared through LeoAccountService, session encryption and logout, a
 * server refusal, and a back-press cancel. Before each test, the SDK's server address is pointed
 * at the local server and its static state is cleared; after each test, the address is restored.
 * init registers recorder, whose fields hold the outcome the assertions read, and deliverResult
 * hands LoginActivity's result back to the SDK as the host activity would.
 */
package com.velvilix.leoaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.velvilix.leoaccount.internal.CallbackManager;
import com.velvilix.leoaccount.internal.ILeoAccountService;
import com.velvilix.leoaccount.internal.LeoAccountService;
import com.velvilix.leoaccount.internal.LeoSessionClient;
import com.velvilix.leoaccount.internal.LoginActivity;
import com.velvilix.leoaccount.internal.LoginResult;
import com.velvilix.leoaccount.internal.LoginSession;
import com.velvilix.leoaccount.internal.ServiceConnector;
import com.velvilix.leoaccount.ui.Callback;
import com.velvilix.leoaccount.ui.LeoAccountDefaultUI;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import okio.Buffer;
import standin.SignInServer;

/** The sign-in jobs, run as LoginController runs them, against the loopback sign-in server. */
@RunWith(RobolectricTestRunner.class)
public class LeoAccountSignInTest {
    /**
     * The preferences key under which the SDK saves the signed-in session, read and written
     * directly by two tests.
     */
    private static final String SESSION_KEY = "LEO_ACCOUNT_LOGIN_SESSION";
    /**
     * The real protocol and host, kept so tearDown can restore them after setUp overrides both.
     */
    private final String protocol = LeoAccountSdk.API_SERVER_PROTOCOL;
    private final String host = LeoAccountSdk.API_SERVER_HOST;
    private SignInServer server;
    private Application app;
    private Activity caller;
    private LeoApplicationInfo appInfo;
    /**
     * Set by recorder to success, error or cancel; null until a callback runs, which deliverResult
     * and several await calls rely on.
     */
    private String outcome;
    private SessionClient sessionClient;
    private String data;
    private LeoAccountException error;

    /**
     * Registered from init's callback; each method records its arguments for the assertions.
     */
    private final LoginManager.LoginCallback recorder = new LoginManager.LoginCallback() {
        public void onCancel(LoginClient client) {
            outcome = "cancel";
        }

        public void onError(LoginClient client, LeoAccountException e) {
            outcome = "error";
            error = e;
        }

        public void onSuccess(LoginClient client, SessionClient session, String extra) {
            outcome = "success";
            sessionClient = session;
            data = extra;
        }
    };

    @Before
    public void setUp() throws Exception {
        // The server is started first so its host is known when the SDK's address is overridden.
        server = new SignInServer().start();
        LeoAccountSdk.API_SERVER_PROTOCOL = "http://";
        LeoAccountSdk.API_SERVER_HOST = server.host();
        // the SDK keeps its state in statics, which outlive one test's application
        clear(LeoAccountSdk.class, "initializeState");
        // Clearing these statics makes each test initialize, store and connect from scratch.
        clear(LeoSessionClient.class, "globalStorage");
        clear(ServiceConnector.class, "instance");
        LeoAccountDefaultUI.sContext = null;
        app = RuntimeEnvironment.getApplication();
        // A started Activity that the login clients launch LoginActivity from; its shadow records
        // the intent started for result.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        appInfo = new LeoApplicationInfo("game", app.getPackageName(), null);
    }

    @After
    public void tearDown() {
        LeoAccountSdk.API_SERVER_PROTOCOL = protocol;
        LeoAccountSdk.API_SERVER_HOST = host;
        server.stop();
    }

    @Test
    public void facebookWithoutTheAppSignsInOnTheWeb() throws Exception {
        // the sign-in clears the cookies of clear_cookie_domain and puts them back when done
        CookieManager.getInstance().setCookie(server.url(), "sid=YWJjZA==");
        init(LeoAccountSdk.INIT_FLAG_DEBUG_ON);
        LoginActivity activity = startLogin("facebook");
        signInOnPage(activity);

        // The cookie set before sign-in is back once sign-in is done.
        assertEquals("sid=YWJjZA==", CookieManager.getInstance().getCookie(server.url()));
        // Reads the result that LoginActivity set before finishing.
        LoginResult result = CallbackManager.getLoginResult(shadowOf(activity).getResultIntent());
        // The server recognizes the session it issued during the page sign-in.
        assertTrue(server.knows(result.getSession().getSession()));
        assertNotNull(result.getData());
        deliverResult(activity);
        assertEquals("success", outcome);
        assertEquals(result.getSession().getUserId(), sessionClient.getUserId());
        assertEquals(result.getData(), data);
    }

    @Test
    public void facebookAppTurnedOffFallsBackToTheWeb() throws Exception {
        // a Facebook app the signature check lets through: a debuggable app on an emulator
        ShadowBuild.setBrand("generic");
        // Together with the generic brand, the debuggable flag lets the Facebook app through the
        // signature check.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Makes the Facebook proxy auth activity resolvable, so the SDK tries the app before the
        // web.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
        init(LeoAccountSdk.INIT_FLAG_DEBUG_ON);
        LoginActivity activity = startLogin("facebook");
        // The start for result may come after create, so the test waits for it.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent proxyAuth = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the Facebook app with a service_disabled error, after which the web page flow
        // takes over.
        shadowOf(activity).receiveResult(proxyAuth, Activity.RESULT_OK, new Intent().putExtra("error", "service_disabled"));
        signInOnPage(activity);
        deliverResult(activity);

        assertEquals("success", outcome);
    }

    @Test
    public void googleSignsInOnTheWeb() throws Exception {
        init(LeoAccountSdk.INIT_FLAG_DEBUG_ON);
        LoginActivity activity = startLogin("google");
        signInOnPage(activity);
        deliverResult(activity);

        assertEquals("success", outcome);
        assertEquals("google", sessionClient.getSource());
    }

    @Test
    public void googleTokenSignInReportsItsError() {
        init(0);
        // The outcome is read with no waiting, so this token sign-in reports its error within the
        // call.
        client("google").loginFromAccessToken("token");

        assertEquals("error", outcome);
    }

    @Test
    public void savedSessionSignsInFromPreferences() {
        // Saved before init, under the key the SDK reads, so the preference provider finds a
        // session to sign in with.
        new LoginSession("00112233445566778899aabbccddeeff", "facebook", "1001", "1").save(prefs(), SESSION_KEY);
        init(LeoAccountSdk.INIT_FLAG_DEBUG_ON);
        // Read without waiting, so this sign-in completes within login.
        client("preference").login();

        assertEquals("success", outcome);
        assertEquals("1001", sessionClient.getUserId());
    }

    @Test
    public void anotherAppsSessionSignsInThroughLeoAccountService() throws Exception {
        IBinder binder = Robolectric.setupService(LeoAccountService.class).onBind(new Intent());
        // Binds LeoAccountService in-process, so the SDK's bind for that component gets this
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LeoAccountService.class), binder);
        init(LeoAccountSdk.INIT_FLAG_USE_LEO_ACCOUNT_SIGN_IN | LeoAccountSdk.INIT_FLAG_DEBUG_ON);
        // With this flag, initialization finishes only after the service binds, so the test waits
        // for it.
        await(LeoAccountSdk::isInitialized);

        // the other app signed in at the server and told the service twice; each Binder call
        // brings its own copy of the app's info
        JSONObject other = get("/auth/callback/facebook/other?version=1&access_token=t&platform=android");
        LoginSession otherSession = new LoginSession(other.getString("session"), "facebook",
                other.getString("uid"), other.getString("sid_seq"));
        ILeoAccountService service = ILeoAccountService.Stub.asInterface(binder);
        service.login(otherSession, new LeoApplicationInfo("other", "com.other.app", null));
        service.login(otherSession, new LeoApplicationInfo("other", "com.other.app", null));

        // A one-slot holder so the anonymous callback can hand back the built clients.
        final LoginClient[][] built = new LoginClient[1][];
        LoginClient.buildLeoAppLoginClients(caller, appInfo, new LoginClient.BuildLoginClientsCallback() {
            public void onError(LeoAccountException e) {
                fail(e.getMessage());
            }

            public void onSuccess(LoginClient[] clients) {
                built[0] = clients;
            }
        });
        // Read right after the build, so the clients are built within the call; the two logins of
        // the same session give only one client.
        assertEquals(1, built[0].length);
        built[0][0].login();
        await(() -> outcome != null);

        assertEquals("success", outcome);
        assertEquals(other.getString("uid"), sessionClient.getUserId());
        // The service still holds both login records.
        assertEquals(2, service.getLoginSessions().getCount());
    }

    @Test
    public void sessionClientEncryptsDecryptsAndLogsOut() throws Exception {
        init(LeoAccountSdk.INIT_FLAG_DEBUG_ON);
        client("facebook").loginFromAccessToken("fb-token");
        await(() -> outcome != null);
        assertEquals("success", outcome);

        Request sent = sessionClient.encryptBody(post("the body"));
        Request otherSent = sessionClient.encryptBody(post("another body"));
        // Pairing one request's headers with another's body must fail to decrypt, and
        // decryptBodyString then returns null.
        assertEquals("the body", sessionClient.decryptBodyString(response(sent, sent)));
        assertNull(sessionClient.decryptBodyString(response(sent, otherSent)));
        // A long non-ASCII body checks that multi-byte characters and a large payload survive the
        // round trip.
        String wide = "\u4e2d\u6587".repeat(1000);
        Request wideSent = sessionClient.encryptBody(post(wide));
        assertEquals(wide, sessionClient.decryptBodyString(response(wideSent, wideSent)));

        // Loaded before logout, since logout removes it from preferences.
        String session = LoginSession.load(prefs(), SESSION_KEY).getSession();
        assertTrue(server.knows(session));
        sessionClient.logout();
        // logout clears the saved session at once, while the server forgets it later, so that
        // second check polls.
        assertNull(prefs().getString(SESSION_KEY, null));
        await(() -> !server.knows(session));
    }

    @Test
    public void serverRefusalReachesOnErrorWithItsReason() throws Exception {
        init(LeoAccountSdk.INIT_FLAG_DEBUG_ON);
        // Set before startLogin so the server refuses the login's first request.
        server.refuse("application not registered");
        LoginActivity activity = startLogin("facebook");
        // The refusal finishes LoginActivity on its own, without any page sign-in.
        await(activity::isFinishing);
        deliverResult(activity);

        assertEquals("error", outcome);
        assertTrue(error.getMessage(), error.getMessage().contains("application not registered"));
    }

    @Test
    public void backOnLoginActivityReachesOnCancel() throws Exception {
        init(LeoAccountSdk.INIT_FLAG_DEBUG_ON);
        LoginActivity activity = startLogin("facebook");
        // Back finishes the activity at once, with a result the SDK maps to onCancel.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        deliverResult(activity);

        assertEquals("cancel", outcome);
    }

    /** As LoginController.initSdk and SdkInitCallback do it. */
    private void init(int flags) {
        // recorder is registered only when initialization completes.
        LeoAccountSdk.sdkInitialize(app, flags, Log.VERBOSE, new LeoAccountSdk.InitializeCallback() {
            public void onInitialized() {
                LeoAccountSdk.getLoginManager().setCallback(recorder);
            }
        });
        // The default UI is set up only when initialization finished within the call.
        if (LeoAccountSdk.isInitialized()) {
            LeoAccountDefaultUI.initialize(app);
        }
    }

    private LoginClient client(String provider) {
        return new LoginClient.Builder().setProvider(provider).setAppInfo(appInfo)
                .setCallerActivity(caller).setUICallback(new Callback(Activity.RESULT_OK, 1000)).build();
    }

    /** Logs in as LoginController.startFacebookLogin does and brings up the LoginActivity it starts. */
    private LoginActivity startLogin(String provider) {
        client(provider).login();
        // The client's login starts LoginActivity for result from caller; the activity is rebuilt
        // from that intent and only created.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoginActivity.class, started).create().get();
    }

    /** Plays the WebView: opens the sign-in page it was given and hands the page's redirect on. */
    private void signInOnPage(LoginActivity activity) throws Exception {
        // The WebView is the content view's first child.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The page is fetched directly, without following redirects, because the WebView under
        // Robolectric does not load it.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        // The sign-in page must answer 302, with a Location that the client is to intercept.
        assertEquals(302, page.getResponseCode());
        // The client must claim the redirect, returning true, for sign-in to finish.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
        await(activity::isFinishing);
    }

    /** As MainActivity.onActivityResult hands LoginActivity's result to the SDK. */
    private void deliverResult(LoginActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // onActivityResult returns true when it handles the result, after which recorder must
        // already have run.
        assertTrue(LeoAccountSdk.onActivityResult(480, shadow.getResultCode(), shadow.getResultIntent()));
        assertFalse(outcome == null);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private Request post(String body) {
        return new Request.Builder().url(server.url() + "/api")
                .post(RequestBody.create(MediaType.parse("text/plain"), body)).build();
    }

    /** A response with the body of one encrypted request and the headers of another. */
    private static Response response(Request headersFrom, Request bodyFrom) throws Exception {
        // Copies the encrypted body out of one request so the response can carry it.
        Buffer body = new Buffer();
        bodyFrom.body().writeTo(body);
        return new Response.Builder().request(headersFrom).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .headers(headersFrom.headers()).body(ResponseBody.create(null, body.readByteArray())).build();
    }

    private JSONObject get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // The server wraps its payload in a data field.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds of wall time and fails with the message timed out.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles the main looper each round so callbacks posted from other threads run before
            // the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static void clear(Class<?> type, String name) throws Exception {
        // Sets a static field to null by reflection; a missing field throws NoSuchFieldException
        // and fails setUp.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}

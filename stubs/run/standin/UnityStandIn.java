package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.leo.HtR.android.in.MainActivity;
import com.leo.game.common.utils.Constants;
import com.leo.game.sdk.login.FacebookProfileFetcher;
import com.morgoo.droidplugin.pm.PluginManager;
import com.leo.leoadlib.MaxSdk;
import com.unity3d.player.UnityPlayer;
import com.velvilix.leoaccount.LeoAccountSdk;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the Unity engine, and the program's start: it starts the stand-in servers on
 * loopback, points the SDK's hosts at them, opens MainActivity under Robolectric and makes the
 * game scripts' bridge calls, one per line of standard input ("onInit market1 key1 sec1",
 * "login 0", "pay gold_100", ...), plus "click <view id name>" and "back" on the front screen
 * and "wait <seconds>" of the game's time. It prints each call's return value or exception, each
 * message to the game, each toast, each activity started and each dialog shown and closed; it
 * opens the activities of this app that are started and hands their results back, and plays the
 * browser for the WebViews of the front screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStandIn {
    public GameServer gameServer;
    public StatCollector statCollector;
    public SignInServer signInServer;
    /** Every activity intent started so far, in order. */
    public final List<Intent> startedIntents = new ArrayList<Intent>();
    public GraphServer graphServer;
    public AdServer adServer;

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Integer> requestCodes = new ArrayList<Integer>();
    private final List<String> output = new ArrayList<String>();
    private final Map<WebView, String> pagesOpened = new WeakHashMap<WebView, String>();
    private int messagesSeen;
    private int toastsSeen;
    private Dialog dialogSeen;

    public static void main(String[] args) throws Exception {
        Result result = new JUnitCore().run(Request.method(UnityStandIn.class, "play"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The start's run: every line of standard input is a bridge call. */
    @Test
    public void play() throws Exception {
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                call(line.trim());
            }
        }
        end();
    }

    /** Starts the servers, points the hosts at them and opens MainActivity. */
    public UnityStandIn launch() throws Exception {
        gameServer = new GameServer().start();
        Constants.GAME_HOST = gameServer.url();
        statCollector = new StatCollector();
        Constants.GAME_STAT_URL = statCollector.url();
        signInServer = new SignInServer().start();
        LeoAccountSdk.API_SERVER_PROTOCOL = "http://";
        LeoAccountSdk.API_SERVER_HOST = signInServer.host();
        // The device's free space in the app's files (Robolectric reports none for unknown paths).
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000, 1000, 1000);
        graphServer = new GraphServer(signInServer).start();
        FacebookProfileFetcher.GRAPH_URL = graphServer.url();
        PlayBilling.install(RuntimeEnvironment.getApplication());
        // as on a device: an intent no installed app handles (e.g. the Facebook app's) is refused
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        runPluginActivities();
        installBrowser();
        adServer = new AdServer();
        MaxSdk.AD_SERVER_URL = adServer.adUrl();
        open(MainActivity.class, new Intent(), -1);
        return this;
    }

    /** The device's browser, which opens web links. */
    private static void installBrowser() throws Exception {
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    /** DroidPlugin runs an installed plugin's activities in this process: they become startable. */
    private static void runPluginActivities() {
        IntentFilter added = new IntentFilter(PluginManager.ACTION_PACKAGE_ADDED);
        added.addDataScheme("package");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    PackageInfo plugin = PluginManager.getInstance().getPackageInfo(intent.getData().getAuthority(), 0);
                    for (ActivityInfo activity : plugin.activities) {
                        shadowOf(context.getPackageManager()).addActivityIfNotPresent(
                                new ComponentName(activity.packageName, activity.name));
                    }
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, added);
    }

    /** Runs one line as the game or the user would, and returns what it printed. */
    public List<String> call(String line) throws Exception {
        output.clear();
        System.out.println("> " + line);
        String[] words = line.split(" ");
        Activity front = front();
        try {
            if (words[0].equals("click")) {
                // as a finger's tap: a view that isn't clickable passes it to the clickable view holding it
                View view = front.findViewById(front.getResources().getIdentifier(words[1], "id", front.getPackageName()));
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
            } else if (words[0].equals("back")) {
                back(front);
            } else if (words[0].equals("wait")) {
                // the game's time passes a second at a time, with a moment of real time for the threads
                for (int second = 0; second < Integer.parseInt(words[1]); second++) {
                    step(Duration.ofSeconds(1));
                }
            } else {
                bridgeCall(line);
            }
            settle();
        } catch (InvocationTargetException e) {
            print(e.getCause().getClass().getName() + ": " + e.getCause().getMessage());
        } catch (RuntimeException e) {
            // as Unity hands a Java exception to the script: the game goes on
            print(e.getClass().getName() + ": " + e.getMessage());
        }
        return new ArrayList<String>(output);
    }

    /** The back key, down and up, to a dialog that is showing, else to the front activity. */
    private static void back(Activity front) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Window.Callback target = dialog != null && dialog.isShowing() ? dialog : front;
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            target.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
    }

    private void bridgeCall(String line) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            // the last parameter takes the rest of the line, as a text may hold spaces
            String[] words = line.split(" ", method.getParameterCount() + 1);
            if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++) {
                    // Only int parameters are converted here; every other parameter gets the word
                    // as a String. Unity's bridge also passes other primitive types such as
                    // boolean, long and float. Calling a method that takes one of those makes
                    // invoke throw an IllegalArgumentException, which is printed like any
                    // exception from a call.
                    args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
                }
                // Unity makes bridge calls on its own engine thread, not on Android's UI thread.
                // Here the call runs on the test's thread, which Robolectric treats as the main
                // thread, so a method that touches views without runOnUiThread does not fail here
                // as it would on a device.
                Object result = method.invoke(screens.get(0).get(), args);
                if (method.getReturnType() != void.class) {
                    print(words[0] + " returned " + result);
                }
                return;
            }
        }
        print("unknown call " + line);
    }

    /** Closes MainActivity as Android would at the end, and stops the servers. */
    public void end() {
        settle();
        screens.get(0).pause().stop().destroy();
        gameServer.stop();
        statCollector.close();
        signInServer.stop();
        graphServer.stop();
        adServer.stop();
    }

    /** MainActivity's lifecycle, as Android drives it. */
    public ActivityController<? extends Activity> mainActivity() {
        return screens.get(0);
    }

    public Activity front() {
        return screens.get(screens.size() - 1).get();
    }

    /** Runs the main thread, as time goes by, until nothing has happened for a while. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Settles until the condition holds, for at most ten seconds. */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            step();
        }
        return condition.getAsBoolean();
    }

    /** Lets 20 ms pass on the main thread and in real time; true when anything happened. */
    private boolean step() {
        return step(Duration.ofMillis(20));
    }

    /** Lets the given time pass on the main thread, and 20 ms in real time; true when anything happened. */
    private boolean step(Duration time) {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idleFor(time);
        busy |= report();
        sleep(20);
        return busy;
    }

    /** Prints what happened since the last look; true when anything did. */
    private boolean report() {
        boolean happened = false;
        while (messagesSeen < UnityPlayer.sentMessages.size()) {
            output.add("UnitySendMessage " + UnityPlayer.sentMessages.get(messagesSeen++));
            happened = true;
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            print("Toast: " + ShadowToast.getTextOfLatestToast());
            happened = true;
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            startedIntents.add(started.intent);
            print("Activity started: " + (started.intent.getComponent() == null ? started.intent.toUri(0)
                    : started.intent.getComponent().flattenToShortString()));
            Class<? extends Activity> activity = appActivity(started.intent);
            if (activity != null) {
                open(activity, started.intent, started.requestCode);
            }
            happened = true;
        }
        for (int i = screens.size() - 1; i > 0; i--) {
            Activity screen = screens.get(i).get();
            if (screen.isFinishing()) {
                ShadowActivity shadow = shadowOf(screen);
                screens.remove(i).pause().stop().destroy();
                int requestCode = requestCodes.remove(i);
                if (requestCode >= 0) {
                    shadowOf(screens.get(i - 1).get()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (i == screens.size()) {
                    screens.get(i - 1).resume();
                }
                print("Activity finished: " + screen.getClass().getSimpleName());
                happened = true;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialogSeen != null && !dialogSeen.isShowing()) {
            print("Dialog closed: " + dialogSeen.getClass().getSimpleName());
            dialogSeen = null;
            happened = true;
        }
        if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
            dialogSeen = dialog;
            List<WebView> pages = webViews(dialog.getWindow().getDecorView(), new ArrayList<WebView>());
            print("Dialog shown: " + dialog.getClass().getSimpleName()
                    + (pages.isEmpty() ? "" : " with page " + shadowOf(pages.get(0)).getLastLoadedUrl()));
            happened = true;
        }
        for (WebView web : webViews(front().getWindow().getDecorView(), new ArrayList<WebView>())) {
            happened |= browse(web);
        }
        return happened;
    }

    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            webViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Plays the browser that Robolectric's WebView lacks for a WebView of the front screen: a
     * page newly loaded into it is fetched, and the page's redirect is handed to its client.
     */
    private boolean browse(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        if (url == null || url.equals(pagesOpened.put(web, url))) {
            return false;
        }
        try {
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
            page.setInstanceFollowRedirects(false);
            String location = page.getResponseCode() / 100 == 3 ? page.getHeaderField("Location") : null;
            page.disconnect();
            if (location != null) {
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
            }
        } catch (IOException e) {
            print("Page not loaded: " + url + " (" + e + ")");
        }
        return true;
    }

    private void open(Class<? extends Activity> activity, Intent intent, int requestCode) {
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause();
        }
        screens.add(Robolectric.buildActivity(activity, intent).setup());
        requestCodes.add(requestCode);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> appActivity(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

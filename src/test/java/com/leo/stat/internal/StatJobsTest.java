/*
 * Exercises the stat service's stores against local StatCollector endpoints: timing uploads and
 * how a failed upload is handled, the Wi-Fi-only switch, realtime sessions, the default service's
 * cache file, install-referrer capture, and a duplicate instance name. Before each test,
 * reflection resets StatService's one-time initialization; after each test, the Wi-Fi switch is
 * turned off and the collectors are closed. settle pumps the background loopers that the stores
 * hand work through, while tests advance the main looper's clock themselves to fire scheduled
 * uploads.
 */
package com.leo.stat.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.leo.stat.RealtimeStatServiceInstance;
import com.leo.stat.StatService;
import com.leo.stat.StatServiceInstance;
import com.leo.stat.TimingStatServiceInstance;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StatCollector;

@RunWith(RobolectricTestRunner.class)
public class StatJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every collector a test opens, so stopCollectors can close them all.
     */
    private final List<StatCollector> collectors = new ArrayList<>();

    @Before
    public void uninitialize() throws Exception {
        // StatService initializes once per process; each test starts from scratch.
        Field initialized = StatService.class.getDeclaredField("initialized");
        // Reflection is needed because initialized is private and static, set once per process.
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    @After
    public void stopCollectors() {
        // Wi-Fi-only is a static setting, so it is reset here or it would leak into later tests.
        StatService.setWifiOnly(false);
        for (StatCollector collector : collectors) {
            collector.close();
        }
    }

    /**
     * Opens a collector that answers every request with the given HTTP status.
     */
    private StatCollector collector(int status) throws Exception {
        StatCollector collector = new StatCollector();
        collector.setStatus(status);
        collectors.add(collector);
        return collector;
    }

    // Lets the stores' worker, upload and flush threads run what each hands the next.
    private static void settle() {
        // Five passes let work that one looper posts to another run through a chain of hops; a
        // chain longer than five would need more passes.
        for (int pass = 0; pass < 5; pass++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The main looper is skipped because tests drive its clock themselves, and a
                // looper whose thread has died cannot be idled.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (RuntimeException e) {
                        // the looper quit meanwhile: an earlier test's store closing down
                    }
                }
            }
        }
    }

    private Object build(StatServiceInstance.Builder builder) {
        // initializeInstances returns a map keyed by instance name; the one just built is read
        // back from it.
        return StatService.initializeInstances(app, Collections.singleton(builder)).get(builder.name());
    }

    private TimingStatServiceInstanceImpl timing(String name, StatCollector collector) throws Exception {
        // The first upload triggers 1000 ms after start and later ones every 180000 ms, so
        // advancing the main looper by one second fires only the startup upload.
        return (TimingStatServiceInstanceImpl) build(new TimingStatServiceInstance.Builder(app, name)
                .setStartupUploadTriggerTime(1000).setUploadTriggerTime(180000).setUrl(collector.url()));
    }

    private int uploadFiles(String storeName) {
        // Upload packages are files prefixed __leostat_upload_package_ in the store's directory;
        // list returns null when the directory is missing, which counts as none.
        String[] names = new File(app.getFilesDir(), "leostat/" + storeName).list((dir, n) -> n.startsWith("__leostat_upload_package_"));
        return names == null ? 0 : names.length;
    }

    @Test
    public void timingInstanceUploadsWhenDueAndKeepsTheFileAfterAFailure() throws Exception {
        StatCollector ok = collector(200);
        StatCollector failing = collector(500);
        // Both instances get the same five calls, so the only difference between them is the
        // status their collector returns.
        for (TimingStatServiceInstanceImpl instance : new TimingStatServiceInstanceImpl[]{timing("ok", ok), timing("failing", failing)}) {
            instance.onEvent("e1", "l", null);
            instance.onEventAcc("e2", "l", 3, null);
            instance.onEventDuration("e3", "l", 50, null);
            instance.onEventStart("e4", "l");
            instance.onEventEnd("e4", "l", null);
            settle();
            // Four events, not five: the start and end calls for e4 make one event.
            assertEquals(4, ((TimedDataStore) instance.service.delegate).eventCache.getEventCount());
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();

        assertEquals(1, ok.requests().size());
        StatCollector.Request request = ok.requests().get(0);
        assertEquals("POST", request.method);
        // The user header must be exactly 32 lowercase hex digits.
        assertTrue(request.header("Leostat-Package-User").matches("[0-9a-f]{32}"));
        assertTrue(Long.parseLong(request.header("Leostat-Package-Time")) > 0);
        // Undoes the body's two layers in reverse order, AES and then gzip, and reads the whole
        // stream as one string holding the JSON package.
        String content = new Scanner(new GZIPInputStream(AesCipher.decryptStream(new ByteArrayInputStream(request.body)))).useDelimiter("\\A").next();
        assertTrue(new JSONObject(content).has("dev"));
        // A successful upload deletes its package file.
        assertEquals(0, uploadFiles("ok"));

        assertEquals(1, failing.requests().size());
        // The 500 answer leaves the package file on disk.
        assertEquals(1, uploadFiles("failing"));
    }

    @Test
    public void wifiOnlyHoldsTheUploadOnAMobileNetwork() throws Exception {
        StatCollector collector = collector(200);
        StatService.setWifiOnly(true);
        // Wi-Fi-only is set before the instance is built and before the startup upload comes due.
        timing("wifi", collector).onEvent("e1", "l", null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();

        // No request within the startup window: the upload is held because the network is not
        // Wi-Fi.
        assertEquals(0, collector.requests().size());
    }

    @Test
    public void realtimeSessionSendsOnCommitAndNothingOnceDeleted() throws Exception {
        StatCollector collector = collector(200);
        RealtimeStatServiceInstance instance = (RealtimeStatServiceInstance) build(new RealtimeStatServiceInstance.Builder(app, "rt").setUrl(collector.url()));

        RealtimeStatServiceInstance.NamedSession session = instance.createNamedSession("s");
        session.onEvent("e1", "l", null);
        session.onEventAcc("e2", "l", 2, null);
        session.onEventStart("e3", "l");
        session.onEventEnd("e3", "l", null);
        // commit sends the session's events in one request.
        session.commit();
        settle();
        assertEquals(1, collector.requests().size());

        RealtimeStatServiceInstance.NamedSession deleted = instance.createNamedSession("t");
        deleted.onEvent("e1", "l", null);
        deleted.delete();
        // A commit after delete sends nothing, so the request count stays at one.
        deleted.commit();
        settle();
        assertEquals(1, collector.requests().size());
    }

    @Test
    public void defaultServiceEventsReachTheCacheFile() {
        StatService.initialize(app);
        settle();
        File cacheFile = new File(app.getFilesDir(), "leostat/__leostat_cache_package");
        // initialize writes the cache file. Deleting it here proves that the events below write it
        // again.
        assertTrue(cacheFile.delete());

        // The activity is only built, not started, so its resume and pause are reported through
        // the direct calls below.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        StatService.onEvent(app, "e1", "l");
        StatService.onPageStart(app, "page");
        StatService.onPageEnd(app, "page");
        StatService.onResume(activity);
        StatService.onPause(activity);
        settle();

        // app_init, e1, app_start, page_start and page_show for "page", page_start and page_show for the activity
        TimedDataStore store = (TimedDataStore) StatServiceManager.getInstance().getDefaultService().delegate;
        assertEquals(7, store.eventCache.getEventCount());
        assertTrue(cacheFile.exists());
    }

    @Test
    public void installReferrerBroadcastIsKept() {
        // Addressed to the app's own package, so only its receiver gets the referrer.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=test", StatService.getInstallReferrer());
        // The referrer is also kept in the default shared preferences under this key.
        assertEquals("utm_source=test", PreferenceManager.getDefaultSharedPreferences(app).getString("com.leo.stat.install.referrer", null));
    }

    @Test
    public void secondInstanceUnderAUsedNameIsRefused() throws Exception {
        String url = collector(200).url();
        assertNotNull(build(new TimingStatServiceInstance.Builder(app, "dup").setUrl(url)));
        // A second timing instance under the name dup gets the shared null timing service rather
        // than a new store.
        assertSame(StatServiceManager.getNullTimingService(), build(new TimingStatServiceInstance.Builder(app, "dup").setUrl(url)));
    }
}

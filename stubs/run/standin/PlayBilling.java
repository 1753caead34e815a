/*
 * Stands for Google Play's in-app billing service (com.android.vending, bound with action
 * com.android.vending.billing.InAppBillingService.BIND) and its purchase screen. It lists the
 * products of stubs/data/play_products.json with their prices, owns nothing, and answers every
 * purchase unpaid: the screen returns RESULT_CANCELED with BILLING_RESPONSE_RESULT_USER_CANCELED.
 * Only a test's own call setPaid(sku) makes the screen return that product bought, signed with
 * this stand-in's own key (not the app's Google Play key).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public final class PlayBilling extends IInAppBillingService.Stub {
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PLAY_PACKAGE = "com.android.vending";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;
    private static final ComponentName PURCHASE_SCREEN =
            new ComponentName(PLAY_PACKAGE, PLAY_PACKAGE + ".billing.PurchaseActivity");

    private static final Set<String> paidSkus = new HashSet<>();
    private static final List<Activity> activities = new ArrayList<>();
    private static final Set<ShadowActivity.IntentSenderRequest> answered =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private static KeyPair ownKey;

    private final Application app;
    private final JSONObject products;
    private int purchases;

    private PlayBilling(Application app, JSONObject products) {
        this.app = app;
        this.products = products;
    }

    /** Puts Google Play's billing service on the device; every product is unpaid again. */
    public static void install(Application app) throws Exception {
        paidSkus.clear();
        activities.clear();
        answered.clear();
        JSONObject products = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/data/play_products.json")), StandardCharsets.UTF_8));
        ComponentName service = new ComponentName(PLAY_PACKAGE, PLAY_PACKAGE + ".billing.InAppBillingService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(PURCHASE_SCREEN);
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(BIND_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND_ACTION).setPackage(PLAY_PACKAGE), service, new PlayBilling(app, products));
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
            @Override public void onActivityDestroyed(Activity a) { activities.remove(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
    }

    /** For tests only: the purchase screen returns sku bought. */
    public static void setPaid(String sku) {
        paidSkus.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? OK : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = products.optJSONObject(sku);
            if (product != null) {
                try {
                    details.add(new JSONObject(product.toString()).put("productId", sku).put("type", type).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, final String packageName, final String sku, String type,
                               final String developerPayload) {
        Intent screen = new Intent().setComponent(PURCHASE_SCREEN).putExtra("sku", sku);
        PendingIntent buyIntent = PendingIntent.getActivity(app, ++purchases, screen, PendingIntent.FLAG_IMMUTABLE);
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", OK);
        reply.putParcelable("BUY_INTENT", buyIntent);
        // The screen answers the activity that started it, once it has.
        new Handler(Looper.getMainLooper()).post(() -> answer(packageName, sku, developerPayload));
        return reply;
    }

    private void answer(String packageName, String sku, String developerPayload) {
        for (Activity activity : new ArrayList<>(activities)) {
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
            if (request == null || !answered.add(request)) {
                continue;
            }
            Intent data = new Intent();
            if (paidSkus.contains(sku)) {
                String purchase = "{\"orderId\":\"GPA.0000-" + purchases + "\",\"packageName\":\"" + packageName
                        + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                        + ",\"purchaseState\":0,\"developerPayload\":\"" + developerPayload
                        + "\",\"purchaseToken\":\"token-" + sku + "-" + purchases + "\"}";
                data.putExtra("RESPONSE_CODE", OK);
                data.putExtra("INAPP_PURCHASE_DATA", purchase);
                data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
                shadow.callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
            } else {
                data.putExtra("RESPONSE_CODE", USER_CANCELED);
                shadow.callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, data);
            }
            return;
        }
    }

    private static synchronized String sign(String data) {
        try {
            if (ownKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                ownKey = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(ownKey.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

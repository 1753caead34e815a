/*
 * startSetup binds the service. Queries made before setup finishes are queued in waitingForSetup
 * and replayed after the setup listener has run. dispose ends use for good: afterwards, the
 * methods that call checkNotDisposed throw IllegalStateException. A purchase spans two calls
 * joined by the requestCode and purchaseListener fields, which launchPurchaseFlow stores and
 * handleActivityResult takes exactly once. Inventory queries hand their outcome back through the
 * synchronized inventoryResult and inventory fields, written on a pool thread and read on the main
 * thread. Purchase data is checked against the public key both when a purchase completes and when
 * owned purchases are queried.
 */
package com.leo.game.sdk.pay.googleplay.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.ThreadManager;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing v3 over Google Play's billing service: binds the service, queries owned purchases
 * and SKU details, launches the buy intent, checks each purchase's signature with the app's public
 * key and consumes purchases. Queries and consumes run on ThreadManager's pool; their listeners are
 * called on the main thread.
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";

    /**
     * Google Play's own response codes are zero or positive. The helper's codes sit at or below
     * IABHELPER_ERROR_BASE, and getResponseDescription relies on that to tell the two apart.
     */
    private static final int API_VERSION = 3;
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int IABHELPER_ERROR_BASE = -1000;
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;
    private static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Setup's support check, purchase queries and SKU detail queries all use only this type, and
     * consume rejects any other type.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Keys of the billing v3 bundles and intent extras. They must match Google Play's names
     * exactly, or the values read as missing.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private final Context context;
    private final String signatureBase64;
    /**
     * Volatile because onServiceDisconnected clears it while pool-thread tasks may read it.
     * Callers copy it once into a local and use only that copy.
     */
    private volatile IInAppBillingService service;
    private ServiceConnection serviceConn;
    /**
     * Volatile because checkSetupDone reads it from both the main thread and replayed or pooled
     * calls.
     */
    private volatile boolean setupDone;
    private boolean disposed;
    /** Queries asked for while setup is still running; null when no setup is running. */
    private List<Runnable> waitingForSetup;

    /**
     * Set only after a buy intent was obtained. handleActivityResult matches each incoming result
     * against it.
     */
    private int requestCode;
    /**
     * Item type of the pending purchase, given to the Purchase that handleActivityResult builds.
     */
    private String purchasingItemType;
    private PurchaseFinishedListener purchaseListener;

    /**
     * Written by the query task under this object's lock and read through the synchronized
     * getters, so the main thread sees the finished values.
     */
    private BillingResult inventoryResult;
    private GoogleInventory inventory;

    /**
     * Keeps the application context, not the one passed in, so no Activity is held. A null or
     * empty key makes verifyPurchase fail every purchase.
     */
    public BillingHelper(Context appContext, String base64PublicKey) {
        this.context = appContext.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    /**
     * Binds Google Play's billing service and checks that it supports billing v3. The listener,
     * if any, hears the outcome.
     */
    public void startSetup(final SetupFinishedListener listener) {
        checkNotDisposed();
        // A helper sets up once. Calling again after a successful setup throws.
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        ServiceConnection conn = new ServiceConnection() {
            // Only the binding is dropped and setupDone stays true. Later calls then pass
            // checkSetupDone but see a null service and report not set up.
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that lands after dispose is ignored, and the setup listener is then
                // never called.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                BillingResult result;
                try {
                    // Android delivers this callback on the main thread, so this remote support
                    // check runs there.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        setupDone = true;
                        result = new BillingResult(response, "Setup successful.");
                    } else {
                        result = new BillingResult(response, "Error checking for billing v3 support.");
                    }
                } catch (RemoteException e) {
                    result = new BillingResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // Runs on both outcomes, so queued queries are replayed even after a failed setup.
                // They then see setupDone false and report not set up.
                finishSetup(listener, result);
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Opened before the bind, so queries issued from now until finishSetup are queued. A
        // failed bind below closes it again at once.
        waitingForSetup = new ArrayList<>();
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        // The bind is attempted only if queryIntentServices finds a Play Store billing service.
        // bindService returning false also counts as unavailable.
        if (services != null && !services.isEmpty() && context.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE)) {
            // Kept only when the bind succeeded, so dispose unbinds only a real binding.
            serviceConn = conn;
        } else {
            // Reported synchronously, inside startSetup, on the caller's thread.
            finishSetup(listener, new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    private void finishSetup(SetupFinishedListener listener, BillingResult result) {
        LogEx.d(TAG, "setup finished: " + result);
        if (listener != null) {
            // The setup listener hears the result before any queued query runs.
            listener.onSetupFinished(result);
        }
        List<Runnable> waiting = waitingForSetup;
        // The queue is detached before the replay, so each replayed queryInventory sees
        // waitingForSetup null and runs instead of queuing itself again.
        waitingForSetup = null;
        if (waiting != null) {
            for (Runnable query : waiting) {
                query.run();
            }
        }
    }

    /**
     * Whether setup has finished successfully, so that the helper can be used for operation.
     */
    public boolean checkSetupDone(String operation) {
        // Only logs. It throws nothing, so each caller decides how to report the missing setup.
        if (!setupDone) {
            LogEx.d(TAG, "IAB helper is not set up. Can't perform operation: " + operation);
        }
        return setupDone;
    }

    /**
     * Unbinds the service. The helper can't be used afterwards.
     */
    public void dispose() {
        setupDone = false;
        if (serviceConn != null) {
            context.unbindService(serviceConn);
        }
        // Set after the unbind. onServiceConnected checks it, so a bind still pending is ignored
        // when it lands.
        disposed = true;
        // Drops queries still waiting for setup; their callbacks never run.
        waitingForSetup = null;
        serviceConn = null;
        service = null;
        // With no pending listener, handleActivityResult returns false for a purchase result that
        // arrives later.
        purchaseListener = null;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /**
     * Starts Google Play's purchase screen for sku. Its result comes back through
     * {@link #handleActivityResult}; a failure to start it goes straight to the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        // Read once, so a disconnect mid-call cannot null the reference between the check and its
        // use.
        IInAppBillingService svc = service;
        if (!checkSetupDone("launchPurchaseFlow") || svc == null) {
            // Launch failures reach the listener on the main thread through post, and only when a
            // listener was given.
            post(listener, new PurchaseFinishedRunnable(this, listener,
                    new BillingResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.")));
            return;
        }
        try {
            Bundle buyIntentBundle = svc.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            // A buy bundle without RESPONSE_CODE counts as OK.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                post(listener, new PurchaseFinishedRunnable(this, listener,
                        new BillingResult(response, "Unable to buy item")));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored only now, so a result with an earlier request code, or one for a flow that
            // never started, is not taken for this purchase.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingItemType = itemType;
            // The purchase screen's outcome arrives in the Activity's onActivityResult, which has
            // to pass it to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            LogEx.e(TAG, "SendIntentException while launching purchase flow for sku " + sku, e);
            post(listener, new IntentFailedRunnable(this, listener));
        } catch (RemoteException e) {
            LogEx.e(TAG, "RemoteException while launching purchase flow for sku " + sku, e);
            post(listener, new RemoteErrorRunnable(this, listener));
        }
    }

    /**
     * Handles the purchase screen's result. The purchase is accepted only if its signature checks
     * out with the app's public key.
     *
     * @return whether the result belonged to the purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false, leaving the result to the caller, for any other request code or when no
        // flow is pending. That includes a second delivery of the same result.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before any outcome, so each launched flow produces exactly one result. Unlike
        // launch failures, these results are delivered directly on the calling thread.
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // The code is read from the extras whatever resultCode is. A null extras bundle gives
        // IABHELPER_BAD_RESPONSE.
        int responseCode = getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // A purchase counts as made only when both the activity result and Play's response code
        // are OK. An OK activity result with a failing code reports that code.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onPurchaseFinished(new BillingResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchasingItemType, purchaseData);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // A failed check still passes the parsed purchase to the listener, together with the
            // verification error.
            if (!verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
                listener.onPurchaseFinished(new BillingResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Queries the owned purchases and, if querySkuDetails, the details of the owned SKUs and of
     * moreSkus. Asked for while setup is running, the query runs once setup has finished.
     */
    public void queryInventory(final boolean querySkuDetails, final List<String> moreSkus,
                               final InventoryCallback listener) {
        checkNotDisposed();
        // Non-null only between startSetup and finishSetup. The query is replayed with the same
        // arguments once setup finishes.
        if (waitingForSetup != null) {
            waitingForSetup.add(new Runnable() {
                @Override
                public void run() {
                    queryInventory(querySkuDetails, moreSkus, listener);
                }
            });
            return;
        }
        final IInAppBillingService svc = service;
        // With setup failed or the service lost, the error is stored like a real result, and
        // InventoryReadyRunnable is posted to the main thread on the same path a real result
        // takes.
        if (!checkSetupDone("queryInventory") || svc == null) {
            synchronized (this) {
                inventoryResult = new BillingResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
                inventory = null;
            }
            ThreadManager.runOnUiThread(new InventoryReadyRunnable(this, listener));
            return;
        }
        // The billing calls block on the binder, so the query runs on ThreadManager's pool, not
        // the caller's thread.
        ThreadManager.getExecutorInstance().execute(new Runnable() {
            @Override
            public void run() {
                GoogleInventory inv = new GoogleInventory();
                BillingResult result;
                try {
                    // SKU details are fetched only when the owned purchases came back OK. A failed
                    // signature on any owned purchase therefore skips them too.
                    int response = queryPurchases(svc, inv);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new BillingResult(response, "Error refreshing inventory (querying owned items).");
                    } else if (querySkuDetails
                            && (response = querySkuDetails(svc, inv, moreSkus)) != BILLING_RESPONSE_RESULT_OK) {
                        result = new BillingResult(response, "Error refreshing inventory (querying prices of items).");
                    } else {
                        result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                    }
                } catch (RemoteException e) {
                    result = new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new BillingResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // The inventory is stored even on error and holds whatever was gathered before the
                // failure.
                synchronized (BillingHelper.this) {
                    inventoryResult = result;
                    inventory = inv;
                }
                ThreadManager.runOnUiThread(new InventoryReadyRunnable(BillingHelper.this, listener));
            }
        });
    }

    /**
     * Queries the owned purchases only.
     */
    public void queryInventoryAsync(InventoryCallback listener) {
        // Takes the same path as queryInventory, so it also queues while setup runs.
        queryInventory(false, null, listener);
    }

    synchronized BillingResult getInventoryResult() {
        return inventoryResult;
    }

    synchronized GoogleInventory getInventory() {
        return inventory;
    }

    /**
     * Consumes one purchase; the listener, if any, hears the result.
     */
    public void consumeAsync(final Purchase purchase, final PurchaseFinishedListener listener) {
        checkNotDisposed();
        // Setup is not checked here. A null service makes consume report not set up, from the pool
        // thread.
        final IInAppBillingService svc = service;
        ThreadManager.getExecutorInstance().execute(new Runnable() {
            @Override
            public void run() {
                BillingResult result = consume(svc, purchase);
                // The consume runs either way. Its result reaches the main thread only if a
                // listener was given.
                post(listener, new ConsumeFinishedRunnable(BillingHelper.this, listener, result));
            }
        });
    }

    /**
     * Consumes the purchases; the listener hears one result per purchase, in the same order.
     */
    public void consumeAsync(final List<Purchase> purchases, final ConsumeMultiFinishedListener listener) {
        checkNotDisposed();
        final IInAppBillingService svc = service;
        ThreadManager.getExecutorInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Results are collected in purchase order. With no listener, the consumes still
                // run and the results are dropped.
                final List<BillingResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    results.add(consume(svc, purchase));
                }
                if (listener != null) {
                    ThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConsumeMultiFinished(purchases, results);
                        }
                    });
                }
            }
        });
    }

    private BillingResult consume(IInAppBillingService svc, Purchase purchase) {
        // The checks run in this order, so a purchase of another type is reported as such even if
        // it also lacks a token or the service is gone.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new BillingResult(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getPurchaseToken();
        if (TextUtils.isEmpty(token)) {
            return new BillingResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        if (svc == null) {
            return new BillingResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
        }
        try {
            int response = svc.consumePurchase(API_VERSION, context.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new BillingResult(response, "Error consuming sku " + purchase.getSku());
            }
            return new BillingResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
        }
    }

    /**
     * Pages through owned items: each call returns one batch plus a continuation token, and the
     * loop stops when the token is empty or missing. Example: a first page carrying token t and a
     * second page without one make two calls.
     */
    private int queryPurchases(IInAppBillingService svc, GoogleInventory inv) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continueToken = null;
        do {
            Bundle ownedItems = svc.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // A missing list fails the query with IABHELPER_BAD_RESPONSE. Purchases added from
            // earlier pages stay in inv.
            if (ownedSkus == null || purchaseDataList == null || signatureList == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            // The three lists are parallel and indexed together by i. A purchase with a failed
            // signature is skipped and only flags the final result, so the rest are still added.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                if (verifyPurchase(signatureBase64, purchaseData, signatureList.get(i))) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData));
                } else {
                    LogEx.w(TAG, "Purchase signature verification failed. Not adding item " + ownedSkus.get(i));
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        // Example: three owned purchases with one bad signature leave two in inv and return
        // IABHELPER_VERIFICATION_FAILED.
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService svc, GoogleInventory inv, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Owned SKUs come first, then any extra ones not already listed. Example: owned [a] with
        // moreSkus [a, b] asks for [a, b].
        ArrayList<String> skuList = new ArrayList<>(inv.getOwnedSkus(ITEM_TYPE_INAPP));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With nothing to ask for, the query counts as a success and no remote call is made.
        if (skuList.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = svc.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        ArrayList<String> detailsList = skuDetails == null ? null : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        // A reply without a details list returns its own error code, or IABHELPER_BAD_RESPONSE
        // when that code says OK. A null bundle also ends here as IABHELPER_BAD_RESPONSE.
        if (detailsList == null) {
            int response = getResponseCodeFromBundle(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            inv.addSkuDetails(new GooglePurchaseInfo(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** A missing RESPONSE_CODE means OK, as Google Play leaves it out on success. */
    private static int getResponseCodeFromBundle(Bundle b) {
        // A null bundle counts as a bad response, not as success.
        if (b == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object o = b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Checks that signature is signedData's SHA1withRSA signature under the base64 X.509 public key.
     */
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty input fails at once, so an app with no public key configured accepts no
        // purchase.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            LogEx.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // Key and signature are standard Base64. Malformed text throws
            // IllegalArgumentException, which is caught below as a failed check.
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact purchase JSON string as UTF-8 bytes, so it is checked
            // on the string as received.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogEx.e(TAG, "Purchase verification failed", e);
            return false;
        }
    }

    private static void post(Object listener, Runnable runnable) {
        // Runnables are posted to the main thread only for a non-null listener.
        if (listener != null) {
            ThreadManager.runOnUiThread(runnable);
        }
    }

    /**
     * Text for a Google Play response code (0..8) or one of the helper's own codes (-1001..-1010).
     */
    public static String getResponseDescription(int code) {
        // Both tables are rebuilt on every call. Each entry's position is the index looked up
        // below.
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/"
                + "3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/"
                + "8:Item not owned").split("/");
        String[] iabHelperMsgs = ("0:OK/-1001:Remote exception during initialization/"
                + "-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/"
                + "-1004:Send intent failed/"
                + "-1005:User cancelled/"
                + "-1006:Unknown purchase response/"
                + "-1007:Missing token/"
                + "-1008:Unknown error/"
                + "-1009:Subscriptions not available/"
                + "-1010:Invalid consumption attempt").split("/");
        if (code <= IABHELPER_ERROR_BASE) {
            // Helper codes map by their distance below the base: -1001 gives index 1,
            // "-1001:Remote exception during initialization". A code past the table, such as
            // -1011, gives "-1011:Unknown IAB Helper Error".
            int index = IABHELPER_ERROR_BASE - code;
            if (index < iabHelperMsgs.length) {
                return iabHelperMsgs[index];
            }
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            return code + ":Unknown";
        }
        return iabMsgs[code];
    }

    /**
     * Setup listeners hear the outcome on the thread that finished setup: the caller's thread on a
     * failed bind, otherwise the main thread through the service callback.
     */
    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    /**
     * For results from handleActivityResult, info is null on every failure except a failed
     * signature check.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    public interface InventoryCallback {
        void onQueryInventoryFinished(BillingResult result, GoogleInventory inv);
    }

    public interface ConsumeMultiFinishedListener {
        /**
         * results holds one entry per purchase, at the same index as in purchases.
         */
        void onConsumeMultiFinished(List<Purchase> purchases, List<BillingResult> results);
    }
}

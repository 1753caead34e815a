/*
 * Wraps a BillingHelper to connect to the billing service, start purchases, and query and consume
 * owned items. One shared instance keeps the application context and public key. The helper is
 * created lazily by init or queryAndConsumeInventory and dropped by dispose. Purchases finish in
 * PurchaseListener. Inventory work flows from SetupListener to QueryInventoryListener to
 * ConsumeMultiListener, and then to the caller's ConsumeCallback. Purchase results reach the
 * helper only through onActivityResult.
 */
package com.leo.game.sdk.pay.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.ExceptionUtil;
import com.leo.game.sdk.pay.PayActivity;
import com.leo.game.sdk.pay.googleplay.billing.BillingHelper;
import com.leo.game.sdk.pay.googleplay.billing.BillingResult;
import com.leo.game.sdk.pay.googleplay.billing.GooglePurchaseInfo;
import com.leo.game.sdk.pay.googleplay.billing.Purchase;

import java.util.List;

/**
 * 谷歌支付接口
 * 使用方法：
 * <p>
 * 在Application中调用 GooglePayWrapper.getInstance(context, base64PublicKey).init();
 *
 *
 * @see BillingHelper
 * @see BillingResult
 * @see GooglePurchaseInfo
 * @see Purchase
 */

public class GooglePayWrapper {

    /**
     * Google支付单例
     *
     * @param context         一般请传入Application {@link Application#getApplicationContext()}
     * @param base64PublicKey 应用的Base64公钥
     * @return 单例对象
     */
    public static GooglePayWrapper getInstance(Context context, String base64PublicKey) {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads from both creating one. Only the first call's context and key are used, and
        // later arguments are ignored.
        if (instance == null) {
            synchronized (GooglePayWrapper.class) {
                if (instance == null)
                    instance = new GooglePayWrapper(context, base64PublicKey);
            }
        }
        return instance;
    }

    private static GooglePayWrapper instance;
    private Context appContext;
    private String base64PublicKey;
    /**
     * Package-private so the listeners can reach it. It is null before init or
     * queryAndConsumeInventory and after dispose, which is why the listeners check it.
     */
    BillingHelper billingHelper;


    public GooglePayWrapper(Context context, String base64PublicKey) {
        // A null or empty key is rejected through ExceptionUtil.throwNotInit before any field is
        // set.
        if (TextUtils.isEmpty(base64PublicKey)) {
            ExceptionUtil.throwNotInit("base64PublicKey");
        }
        // Only the application context is kept, so no Activity passed in here is retained.
        this.appContext = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public synchronized void init() {
        LogEx.enter();
        // Calling init again reuses the existing helper.
        if (billingHelper == null) {
            billingHelper = new BillingHelper(appContext, base64PublicKey);
        }
        // Setup starts only if it is not already done. It gets no listener, so nothing follows its
        // completion.
        if (!billingHelper.checkSetupDone("GooglePayWrapper init")) {
            billingHelper.startSetup(null);
        }

        LogEx.leave();

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before a helper exists, or after dispose, are dropped.
        if (billingHelper != null) {
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * 以指定产品ID"购买商品"
     *
     * @param activity     购买商品Activity
     * @param productInfo  商品细节
     * @param developerPay 开发很使用支付token（唯一）
     * @param payCallback      商品支付回调
     *                     <p>
     *                     在{@link PayActivity}回调
     *                     {@link GooglePayWrapper#onActivityResult}
     *                     响应
     */
    public void launchPurchase(final Activity activity, GooglePurchaseInfo productInfo, final String developerPay, final PayActivity.PayCallback payCallback) {
        // The public overload fixes the item type to "inapp".
        launchPurchase(activity, productInfo, developerPay, "inapp", payCallback);
    }


    final void launchPurchase(final Activity activity, final GooglePurchaseInfo productInfo,
                              final String developerPay, String itemType,
                              final PayActivity.PayCallback payCallback) {
        // The request code handed to launchPurchaseFlow. The matching result comes back through
        // onActivityResult.
        int purchaseCode = 10001;
        if (billingHelper != null) {
            // The new PurchaseListener captures every argument, so a relaunch after consuming can
            // repeat this exact call.
            billingHelper.launchPurchaseFlow(activity, productInfo.getProductId(),
                    itemType,
                    purchaseCode,
                    new PurchaseListener(this, productInfo, payCallback, activity, developerPay, itemType), developerPay);
        } else if (payCallback != null) {
            // Without a helper the caller gets an immediate error, and developerPay fills the
            // order id slot.
            BillingResult error = new BillingResult(-1011, "IabHelper is null");
            payCallback.onPaymentError(new GooglePayResult(error,
                    developerPay,
                    productInfo.getProductId(),
                    productInfo.getTitle(),
                    productInfo.getDescription()));
        }

    }


    /**
     * 查询并"消耗商品"
     *
     * @param consumeCallback 消耗商品回调
     */
    public synchronized void queryAndConsumeInventory(final ConsumeCallback consumeCallback) {
        LogEx.enter();
        if (billingHelper == null) {
            billingHelper = new BillingHelper(appContext, base64PublicKey);
        }
        // If setup is not done, the query waits for SetupListener. Otherwise it runs right away.
        if (!billingHelper.checkSetupDone("GooglePayWrapper queryAndConsumeInventory")) {
            billingHelper.startSetup(new SetupListener(this, consumeCallback));
        } else {
            queryInventory(consumeCallback);
        }
        LogEx.leave();
    }

    final void queryInventory(final ConsumeCallback consumeCallback) {

        if (billingHelper != null) {
            // With no helper, this returns without calling consumeCallback.
            billingHelper.queryInventoryAsync(new QueryInventoryListener(this, consumeCallback));
        }

    }

    /**
     * "消耗商品"回调
     */
    public interface ConsumeCallback {
        /**
         * 查询并消耗"商品"完成
         *
         * @param purchases "消耗"指定商品
         */
        void onConsumed(List<Purchase> purchases);
    }

    /**
     * 获得{@link BillingHelper}对象
     *
     * @return {@link BillingHelper}
     */
    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    /**
     * 关闭支付服务连接
     */
    public void dispose() {
        if (billingHelper != null) {
            // Clearing the field makes later calls see no helper. The next init or
            // queryAndConsumeInventory builds a fresh one.
            billingHelper.dispose();
            billingHelper = null;
        }

    }


}

/*
 * Payment screen that takes a product id from its intent and lets the user pay with Google Play or
 * Paytm. When payments are enabled it asks the server for prices, shows one row per supported type
 * and waits for a tap; otherwise it goes straight into the Google Play flow. Each flow chains its
 * steps through listener classes that call back into the package-private methods here. The flows
 * end in notifySuccess or notifyFailure, which tell the static listener and finish the activity.
 */
package com.leo.game.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.json.JsonHelper;
import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.sdk.GameAgentImpl;
import com.leo.game.sdk.R;
import com.leo.game.sdk.analytics.StatReporter;
import com.leo.game.sdk.network.protocol.data.GeneratorOrderData;
import com.leo.game.sdk.network.protocol.data.GeneratorOrderResult;
import com.leo.game.sdk.network.protocol.data.QueryProductDetailData;
import com.leo.game.sdk.network.protocol.data.QueryProductDetailResult;
import com.leo.game.sdk.network.protocol.task.GeneratorOrderTask;
import com.leo.game.sdk.network.protocol.task.QueryProductDetailTask;
import com.leo.game.sdk.pay.googleplay.GooglePayWrapper;
import com.leo.game.sdk.pay.googleplay.billing.BillingHelper;
import com.leo.game.sdk.pay.googleplay.billing.GooglePurchaseInfo;
import com.leo.game.sdk.pay.paytm.PaytmRequest;
import com.leo.game.sdk.pay.paytm.PaytmResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so the caller can set it before the activity starts. onDestroy clears it, so it must
     * be set again before each launch, and results that arrive after destruction reach no one.
     */
    private static OnPayFinishedListener payListener;
    /**
     * Package-private because InventoryListener reads it. It stays null when the intent lacks the
     * productid extra.
     */
    String productId;
    /**
     * Only resetPaymentFields assigns these three fields, so Paytm requests carry empty strings
     * for name, email and phone.
     */
    private String payerEmail;
    private String payerName;
    private String payerPhone;

    private RelativeLayout googleContainer;
    private RelativeLayout paytmContainer;
    private TextView googlePriceView;
    private TextView paytmPriceView;
    private View dividerView;

    /**
     * Set only by startGooglePayFlow and never cleared in this class; onKeyDown reads it.
     */
    private boolean googleFlowStarted = false;
    /**
     * Null when no Google Play public key is configured, and every use checks for that.
     */
    private GooglePayWrapper googleBilling;
    /**
     * One callback object is shared by both providers, so Google and Paytm outcomes both arrive
     * through the same PayCallbackImpl.
     */
    PayCallback payCallback = new PayCallbackImpl(this);

    // Converts a micro-unit amount to a price, rounded to one decimal unless it is whole.
    private float priceFromMicros(long price) {
        LogEx.d("PayActivity", "price:" + price);
        float result = 0.0f;
        // A whole amount uses exact integer division: 3000000 gives 3, which is later displayed as
        // 3.0. Any other amount takes the float quotient rounded half up to one decimal: 2500000
        // gives 2.5, and 1990000 gives 2.0.
        if ((price % 1000000L) == 0) {
            result = price / 1000000L;
        } else {
            result = new BigDecimal(price / 1000000f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return result;
    }

    /**
     * Reads the amount from the Paytm price text, so showPrices must already have filled that
     * view. The amount is the rounded display string, for example 2.0 for 1990000 micros.
     */
    PaytmRequest buildPaytmRequest(String orderId) {
        PaytmRequest paytmRequest = new PaytmRequest();
        paytmRequest.setOrderId(orderId);
        paytmRequest.setCustId(payerName);
        paytmRequest.setTxnAmount(paytmPriceView.getText().toString());
        paytmRequest.setEmail(payerEmail);
        paytmRequest.setMobileNo(payerPhone);

        return paytmRequest;
    }

    /**
     * Skips setup when the key is empty. googleBilling then stays null, and the Google flow later
     * fails with a message instead of starting.
     */
    private void initBilling() {
        String publicKey = GameAgentImpl.getInstance().getGooglePlayPublicKey();
        if (!TextUtils.isEmpty(publicKey)) {
            googleBilling = GooglePayWrapper.getInstance(this, publicKey);
            googleBilling.init();
        }
    }

    public static void setPayListener(OnPayFinishedListener listener) {
        payListener = listener;
    }

    /**
     * Both notify methods tell the listener first and then finish, so each one closes the screen
     * even when no listener is set.
     */
    void notifySuccess(PayResult payResult) {
        if (payListener != null)
            payListener.onPaySuccess(payResult);
        finish();
    }

    /**
     * If the sku JSON cannot be parsed, the exception is logged and the order is still requested,
     * with details left null.
     */
    void startGooglePurchase(GooglePurchaseInfo purchaseInfo) {
        GeneratorOrderData.ProductDetails details = null;
        try {
            details = JsonHelper.fromJson(purchaseInfo.getOriginalJson(),
                    GeneratorOrderData.ProductDetails.class);
        } catch (Exception e) {
            LogEx.e("PayActivity", e.toString());
        }
        requestGeneratorOrder("google", details, new GoogleOrderListener(this, purchaseInfo));
    }

    private void requestPaytmOrder(String type, HttpListener<GeneratorOrderResult> listener) {
        requestGeneratorOrder(type, null, listener);
    }

    /**
     * Shared by both flows. The product sku always comes from productId, and the Paytm flow passes
     * null details.
     */
    private void requestGeneratorOrder(String type,
                                       GeneratorOrderData.ProductDetails details,
                                       HttpListener<GeneratorOrderResult> listener) {
        GeneratorOrderData orderData = new GeneratorOrderData();
        orderData.type = type;
        orderData.productsku = productId;
        orderData.details = details;
        new GeneratorOrderTask(listener, orderData).execute();
    }

    /**
     * Reached from GoogleOrderListener once an order id exists. The order id goes to the billing
     * wrapper along with the purchase info and the shared payCallback.
     */
    void launchGooglePurchase(String orderId, GooglePurchaseInfo purchaseInfo) {
        if (googleBilling == null) {
            notifyFailure(new PaytmResult(PayResult.RESPONSE_RESULT_ERROR_OTHER,
                    "can't connect to google play"));
        } else {
            googleBilling.launchPurchase(this, purchaseInfo, orderId, payCallback);
        }
    }

    /**
     * Called with the list from the price query; a null or empty list ends the payment. Each
     * google or paytm entry makes its row visible, so with both entries both rows appear, and
     * entries of any other type are skipped.
     */
    void showPrices(List<QueryProductDetailResult.Data.Price> priceList) {
        LogEx.enter();
        if (priceList == null || priceList.size() == 0) {
            onQueryError();
        } else {
            for (QueryProductDetailResult.Data.Price price : priceList) {
                float priceFloat = priceFromMicros(price.priceMicros);
                LogEx.d("PayActivity", "type:" + price.type);

                if ("google".equals(price.type)) {
                    googleContainer.setVisibility(View.VISIBLE);
                    googlePriceView.setText(String.valueOf(priceFloat));
                } else if ("paytm".equals(price.type)) {
                    paytmContainer.setVisibility(View.VISIBLE);
                    paytmPriceView.setText(String.valueOf(priceFloat));
                }
            }

            // The divider follows the list size, not the rows shown: a single entry hides it, and
            // two or more entries show it.
            if (priceList.size() == 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
            LogEx.leave();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("productid")) {
            productId = intent.getStringExtra("productid");
        }
    }

    void notifyFailure(PayResult payResult) {
        if (payListener != null) {
            payListener.onPayFail(payResult);
        }
        finish();
    }

    void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    private void resetPaymentFields() {
        payerEmail = "";
        payerName = "";
        payerPhone = "";
    }

    /**
     * A tap on the outer container finishes the activity without notifying the listener. With
     * payments enabled, the chooser is shown and prices are fetched; otherwise the Google flow
     * starts at once, which is why initBilling must run first.
     */
    private void initViews() {
        findViewById(R.id.container).setOnClickListener(this);
        boolean isPayEnable = GameAgentImpl.getInstance().isPaymentEnabled();
        if(isPayEnable) {
            findViewById(R.id.swich_container).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_container).setVisibility(View.GONE);
            googleContainer = findViewById(R.id.google_container);
            paytmContainer = findViewById(R.id.paytm_container);
            googlePriceView = findViewById(R.id.currency_google);
            paytmPriceView = findViewById(R.id.currency_paytm);
            dividerView = findViewById(R.id.pay_item_divider);

            googleContainer.setOnClickListener(this);
            paytmContainer.setOnClickListener(this);
            // Taps on the chooser match no case in onClick, so they do nothing.
            findViewById(R.id.swich_container).setOnClickListener(this);
            queryProductDetail();
        } else {
            startGooglePayFlow();
        }
    }


    private void queryProductDetail() {
        LogEx.enter();
        QueryProductDetailData queryData = new QueryProductDetailData();
        queryData.productsku = productId;
        queryData.cc = "IN";
        // The result arrives in ProductDetailListener, which calls showPrices or onQueryError.
        new QueryProductDetailTask(new ProductDetailListener(this), queryData).execute();
        LogEx.leave();
    }


    /**
     * Swaps the chooser for the loading view. The loading view's own click listener matches no
     * case in onClick, so taps on it do nothing.
     */
    private void showLoading() {
        findViewById(R.id.swich_container).setVisibility(View.GONE);
        findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
        findViewById(R.id.loading_container).setOnClickListener(this);
    }

    private void startPaytmFlow() {
        LogEx.enter();
        showLoading();
        // Creates a Paytm order first; PaytmOrderListener starts the transaction once an order id
        // comes back.
        requestPaytmOrder("paytm", new PaytmOrderListener(this));
        LogEx.leave();
    }

    private void startGooglePayFlow() {
        LogEx.enter();
        // Set before the checks, so the back key is already blocked even when the flow fails at
        // once.
        googleFlowStarted = true;
        showLoading();

        // The helper can be missing even when googleBilling exists, so both are checked before
        // querying.
        if (googleBilling == null || googleBilling.getBillingHelper() == null) {
            notifyFailure(new PaytmResult(PayResult.RESPONSE_RESULT_ERROR_OTHER,
                    "can't connect to google play, google public key is null"));
        } else {
            BillingHelper helper = googleBilling.getBillingHelper();
            List<String> skus = new ArrayList<String>();
            skus.add(productId);
            // Only the current product is queried, and InventoryListener continues with its sku
            // details.
            helper.queryInventory(true, skus, new InventoryListener(this));
        }
        LogEx.leave();
    }

    /**
     * Used by both order listeners, for a missing order id or a failed order request.
     */
    final void onOrderIdError() {
        LogEx.enter();
        notifyFailure(new PaytmResult(PayResult.RESPONSE_RESULT_ERROR_OTHER,
                "generator order id error"));
        LogEx.leave();
    }

    /**
     * Used by ProductDetailListener and showPrices when no prices can be shown.
     */
    final void onQueryError() {
        LogEx.enter();
        notifyFailure(new PaytmResult(PayResult.RESPONSE_RESULT_ERROR_OTHER,
                "query product detail error"));
        LogEx.leave();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the billing wrapper; nothing is forwarded when billing
        // was never set up.
        if (googleBilling != null)
            googleBilling.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The Google and Paytm rows start their flows. A tap on the outer container closes the
        // screen without reporting a result.
        if (v.getId() == R.id.google_container) {
            startGooglePayFlow();
        } else if (v.getId() == R.id.paytm_container) {
            startPaytmFlow();
        } else if (v.getId() == R.id.container) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: productId must be read before any query, and billing must exist before
        // initViews, which may start the Google flow directly.
        setContentView(R.layout.lg_acitivity_pay);
        readIntentExtras();
        resetPaymentFields();
        initBilling();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static listener stops later results from reaching the caller; the billing
        // wrapper is disposed and dropped.
        payListener = null;
        if (googleBilling != null) {
            googleBilling.dispose();
            googleBilling = null;
        }
    }

    // Back is ignored once the Google Play flow has started.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && googleFlowStarted == true)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported under the simple class name, PayActivity.
        StatReporter.reportPause(this.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatReporter.reportResume(this.getClass().getSimpleName());
    }

    /**
     * Implemented by PayCallbackImpl and handed to the Google billing wrapper and to PaytmPayer;
     * each method there ends in notifySuccess or notifyFailure.
     */
    public interface PayCallback {
        public void onGooglePurchased(PayResult result, String orderId, String productId, String token);

        public void onPaymentError(PayResult result);

        public void onPaymentCancelled(PayResult result);

        public void onPayResult(PayResult result);
    }
}

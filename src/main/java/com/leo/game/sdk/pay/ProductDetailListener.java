/*
 * Receives the product price query from PayActivity.queryProductDetail and passes the price list
 * to showPrices. It ends the payment through onQueryError on a null result, null data or a network
 * error. A null or empty list is then rejected inside showPrices.
 */
package com.leo.game.sdk.pay;

import com.leo.game.common.network.framework.HttpListener;
import com.leo.game.sdk.network.protocol.data.QueryProductDetailResult;

class ProductDetailListener implements HttpListener<QueryProductDetailResult> {
    final PayActivity activity;

    ProductDetailListener(PayActivity activity) {
        this.activity = activity;
    }

    public void onProductDetails(QueryProductDetailResult result) {
        if (result != null && result.data != null) {
            activity.showPrices(result.data.prices);
        } else {
            activity.onQueryError();
        }
    }

    @Override
    public void onError(HttpError error, String message) {
        activity.onQueryError();
    }

    @Override
    public void onResult(QueryProductDetailResult result) {
        onProductDetails(result);
    }
}

/*
 * Request body for the Google purchase check, filled by GooglePayUtils.submitGoogleCheck with the
 * order id, the product id (as productsku) and the purchase token. toString includes the token.
 */
package com.leo.game.sdk.network.protocol.data;

import com.leo.game.common.utils.NoProGuard;

public class GoogleCheckData implements NoProGuard {
    public String orderId;
    public String productsku;
    public String token;

    @Override
    public String toString() {
        return "GoogleCheckData{" +
                "orderId='" + orderId + '\'' +
                ", productsku='" + productsku + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}

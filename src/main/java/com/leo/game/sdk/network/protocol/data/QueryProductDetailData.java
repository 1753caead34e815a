/*
 * Request body for the product price query. PayActivity sets productsku from its productid extra
 * and sets cc to the fixed value IN.
 */
package com.leo.game.sdk.network.protocol.data;

import com.leo.game.common.utils.NoProGuard;

public class QueryProductDetailData implements NoProGuard {
    public String productsku;
    public String cc;

    @Override
    public String toString() {
        return "QueryProductDetailData{" +
                "productsku='" + productsku + '\'' +
                ", cc='" + cc + '\'' +
                '}';
    }
}

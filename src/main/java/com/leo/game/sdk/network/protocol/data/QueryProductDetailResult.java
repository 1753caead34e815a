/*
 * Response to the product price query: a sku and a list of Price entries. PayActivity.showPrices
 * walks that list, shows the Google or Paytm row according to each entry's type, and skips any
 * other type.
 */
package com.leo.game.sdk.network.protocol.data;

import com.leo.game.common.network.framework.HttpResult;
import com.leo.game.common.utils.NoProGuard;

import java.util.List;

public class QueryProductDetailResult extends HttpResult {
    public static class Data implements NoProGuard {
        /**
         * Amounts are in micro units, so a priceMicros of 2500000 is displayed as 2.5. showPrices
         * converts only priceMicros; discountPriceMicros and currency are carried but not used
         * there.
         */
        public static class Price implements NoProGuard {
            public String type;
            public long priceMicros;
            public long discountPriceMicros;
            public String currency;

            @Override
            public String toString() {
                return "Price{" +
                        "type='" + type + '\'' +
                        ", priceMicros='" + priceMicros + '\'' +
                        ", discountPriceMicros='" + discountPriceMicros + '\'' +
                        ", currency='" + currency + '\'' +
                        '}';
            }
        }

        public String sku;
        public List<Price> prices;

        @Override
        public String toString() {
            return "Data{" +
                    "sku='" + sku + '\'' +
                    ", prices=" + prices +
                    '}';
        }
    }

   public Data data;
}

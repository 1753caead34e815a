/*
 * Request body for creating an order: the payment type, the product sku and, for Google Play,
 * product details that PayActivity parses with JsonHelper from the purchase info's original JSON.
 * Paytm orders leave details null.
 */
package com.leo.game.sdk.network.protocol.data;

import com.leo.game.common.utils.NoProGuard;

public class GeneratorOrderData implements NoProGuard{
   public String type;
   public String productsku;
   public ProductDetails details;

   public static class ProductDetails implements NoProGuard{
      public String productId;
      public String type;
      public String price;
      public long price_amount_micros;
      public String price_currency_code;
      public String title;
      public String description;
   }
}

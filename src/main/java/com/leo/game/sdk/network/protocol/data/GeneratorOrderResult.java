/*
 * Response to the order request. Both order listeners treat it as usable only when data is present
 * and data.orderId is non-empty.
 */
package com.leo.game.sdk.network.protocol.data;

import com.leo.game.common.network.framework.HttpResult;
import com.leo.game.common.utils.NoProGuard;

public class GeneratorOrderResult extends HttpResult {

   public Data data;

   public static class Data implements NoProGuard{

      public String orderId;

      @Override
      public String toString() {
         return "Data{" +
                 "orderId='" + orderId + '\'' +
                 '}';
      }
   }
}

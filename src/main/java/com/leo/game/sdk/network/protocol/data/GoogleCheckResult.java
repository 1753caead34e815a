/*
 * Response to the Google purchase check, carrying order id and status strings in data.
 * GoogleCheckListener does not read these fields; it reports success for any result.
 */
package com.leo.game.sdk.network.protocol.data;

import com.leo.game.common.network.framework.HttpResult;
import com.leo.game.common.utils.NoProGuard;

public class GoogleCheckResult extends HttpResult {
    public static class Data implements NoProGuard {
        public String orderId;
        public String status;

        @Override
        public String toString() {
            return "Data{" +
                    "orderId='" + orderId + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }

    public Data data;
}

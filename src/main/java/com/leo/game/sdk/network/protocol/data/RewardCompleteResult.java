/*
 * Response to a reward task completion, holding a numeric status, the points gained and the
 * running total. All three are primitive longs, so each reads 0 when never set.
 */
package com.leo.game.sdk.network.protocol.data;

import com.leo.game.common.network.framework.HttpResult;
import com.leo.game.common.utils.NoProGuard;

public class RewardCompleteResult extends HttpResult{
    public Data data;

    @Override
    public String toString() {
        return "Data{" +
                data +
                '}';
    }

    public static class Data implements NoProGuard{
        public long status;
        public long gainIntegral;
        public long currentIntegral;

        @Override
        public String toString() {
            return "Data{" +
                    "status=" + status +
                    ", gainIntegral=" + gainIntegral +
                    ", currentIntegral=" + currentIntegral +
                    '}';
        }
    }
}

/*
 * Response body for a switch check: the inherited HttpResult fields plus a data object whose
 * single boolean, show, holds the answer. toString prints the flag without its name.
 */
package com.leo.game.sdk.network.protocol.data;

import com.leo.game.common.network.framework.HttpResult;
import com.leo.game.common.utils.NoProGuard;

public class CheckSwitchResult extends HttpResult {
    public Data data;

    @Override
    public String toString() {
        return "CheckSwitchResult{" +
                "data=" + data +
                '}';
    }

    public static class Data implements NoProGuard {
        public boolean show;

        @Override
        public String toString() {
            return "Data{" +
                    show +
                    '}';
        }
    }
}

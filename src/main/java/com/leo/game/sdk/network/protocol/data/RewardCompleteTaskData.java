/*
 * Request body for reporting a completed reward task, identified only by its type string.
 */
package com.leo.game.sdk.network.protocol.data;

import com.leo.game.common.utils.NoProGuard;

public class RewardCompleteTaskData implements NoProGuard{
    public String type;
}

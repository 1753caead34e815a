/*
 * Immutable record of a logged-in player: id, display name, account type and Leo account id. The
 * account type is one of the two constants below. LoginController stores it in settings as an int,
 * so changing the constant values would misread players saved earlier.
 */
package com.leo.game.sdk.login;

import com.leo.game.common.SdkInterface;

public final class LeoPlayer implements SdkInterface {
    public final static int ACCOUNT_TYPE_GUEST = 0;
    public final static int ACCOUNT_TYPE_FACEBOOK = 1;

    private String playerId; // facebook account id or guest id derived from the md5 device id
    private String playerName; // may be facebook account name or guest name
    private int accountType = -1;
    /**
     * Empty for guest players; for Facebook players it is the session's user id.
     */
    private String leoAccountId;

    public LeoPlayer(String id, int accType, String name, String leoAccId) {
        playerId = id;
        accountType = accType;
        playerName = name;
        this.leoAccountId = leoAccId;
    }

    public String getLeoAccountId() {
        return leoAccountId;
    }

    public int getPlayerAccountType() {
        return accountType;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    @Override
    public String toString() {
        return "LeoPlayer{" +
                "mPlayerId='" + playerId + '\'' +
                ", mPlayerName='" + playerName + '\'' +
                ", mAccountType=" + accountType +
                ", mLeoAccountId='" + leoAccountId + '\'' +
                '}';
    }
}

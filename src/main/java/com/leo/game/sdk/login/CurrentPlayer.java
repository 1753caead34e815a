/*
 * Holds the signed-in player in one static field that the login code sets and clears and other
 * classes read. isLoggedIn and getLeoAccountId only test that field. LoginController.login refuses
 * to start while the field is set.
 */
package com.leo.game.sdk.login;

import com.leo.game.common.debug.LogEx;

public final class CurrentPlayer {
    private static LeoPlayer player = null;

    /**
     * Also makes the new player current, replacing any earlier one, before returning it.
     */
    protected static LeoPlayer createPlayer(String playerId,
                                            int accountType,
                                            String playerName,
                                            String leoAccountId) {
        LogEx.d("LeoPlayerMgr", "user login: uid = " + playerId + ", uType = " + accountType +
                ", userName = " + playerName + ", leoAccountId = " + leoAccountId);

        player = new LeoPlayer(playerId, accountType, playerName, leoAccountId);
        return player;
    }

    public static void clearPlayer() {
        player = null;
    }

    public static void setPlayer(LeoPlayer player) {
        CurrentPlayer.player = player;
    }

    public static LeoPlayer getPlayer() {
        return player;
    }

    public static boolean isLoggedIn() {
        return player != null;
    }

    public static String getLeoAccountId() {
        // Returns "" when no player is set, so callers can put the value in maps and strings
        // without a null check.
        return player == null ? "" : player.getLeoAccountId();
    }
}

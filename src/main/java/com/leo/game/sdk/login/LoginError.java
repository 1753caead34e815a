/*
 * Integer error codes passed to login and logout listeners. The static block fills a SparseArray
 * with an English message for each code once. getErrorMsg looks a code up, and a code with no
 * entry, such as 2, returns null. The values are not contiguous, and listeners receive them as
 * ints, so existing codes must keep their values.
 */
package com.leo.game.sdk.login;

import android.util.SparseArray;

import com.leo.game.common.SdkInterface;

public final class LoginError implements SdkInterface {
    public final static int ERROR_CANCELED = 0;
    public final static int ERROR_EXCEPTION = 1;
    public final static int ERROR_UNKNOWN_ACCOUNT_TYPE = 3;
    public final static int ERROR_FACEBOOK_ACCESS_TOKEN_IS_NULL = 5;
    public final static int ERROR_ACTIVITY_IS_NULL = 7;
    public static final int ERROR_GET_FACEBOOK_PROFILE_FAILED = 4;

    public static final int ERROR_PLAYER_HAS_ALREADY_LOGINED = 6;

    public static final int ERROR_LAST_LOGINED_PLAYER_IS_NULL = 8;

    /**
     * Every ERROR_ constant above has an entry here; a new code needs one too, or its message will
     * be null.
     */
    private static SparseArray<String> errorMessages = new SparseArray<String>();
    static {
        errorMessages.put(ERROR_CANCELED, "User Canceled!");
        errorMessages.put(ERROR_EXCEPTION, "Exception from Network or Facebook!");
        errorMessages.put(ERROR_FACEBOOK_ACCESS_TOKEN_IS_NULL, "The facebook access token is null!");
        errorMessages.put(ERROR_ACTIVITY_IS_NULL, "The activity param is null!");
        errorMessages.put(ERROR_GET_FACEBOOK_PROFILE_FAILED, "Get facebook user profile failed!");
        errorMessages.put(ERROR_PLAYER_HAS_ALREADY_LOGINED, "Player has already login!");
        errorMessages.put(ERROR_UNKNOWN_ACCOUNT_TYPE, "Unknown account type!");
        errorMessages.put(ERROR_LAST_LOGINED_PLAYER_IS_NULL, "Last logined player is null!");
    }

    private LoginError() {
    }

    public static String getErrorMsg(int errorCode) {
        return errorMessages.get(errorCode);
    }
}

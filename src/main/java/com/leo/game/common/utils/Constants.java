/*
 * Server address strings and payment type tags. The two host fields are not final, so getHost
 * returns whatever GAME_HOST holds at the moment of the call.
 */
package com.leo.game.common.utils;

public class Constants {

	public static String GAME_HOST = "http://api.gamecenter-host.example/";

    public static String GAME_STAT_URL = "http://stat.gamecenter-host.example:8848/gamecenter/stat";

	public static final String PAY_TYPE_GOOGLE = "google";
    public static final String PAY_TYPE_PAYTM = "paytm";

    public static String getHost() {
        return GAME_HOST;
    }
}

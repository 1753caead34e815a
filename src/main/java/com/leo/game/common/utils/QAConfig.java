/*
 * Holds a single constant test host string, which is empty.
 */
package com.leo.game.common.utils;

public class QAConfig {

    public static final String TEST_GAME_SDK_HOST = "";

}

/*
 * Declares an empty interface with no methods.
 */
package com.leo.game.common;

public interface SdkInterface {
}

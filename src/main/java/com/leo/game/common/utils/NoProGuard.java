/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.leo.game.common.utils;

public interface NoProGuard {

}

package com.leo.game.common.network.framework;

import com.leo.game.common.utils.NoProGuard;

/**
 * Base of every parsed server answer. JsonHelper instantiates the subclasses, so they keep a
 * public no-argument constructor.
 */
public class HttpResult implements NoProGuard {
}

package com.leo.game.sdk.ad.engine;

/**
 * An ad placement the game loads and releases.
 */
public interface IAd {
    void loadAd();

    void destroy();
}

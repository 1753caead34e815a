package com.leo.game.common.network.imageloader;

import android.graphics.Bitmap;

/**
 * Holds the cache contract that CacheManager fills for image loading.
 */
public class LeoImageLoader {

    /**
     * Implementations store and look up bitmaps by their URL.
     */
    public interface LeoImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }
}

/*
 * Watches the loading of a native ad's icon image and only logs each stage. It neither updates the
 * view nor schedules a refresh, so the refresh cycle depends only on the main-image listener.
 */
package com.leo.game.sdk.ad;

import android.graphics.Bitmap;
import android.view.View;

import com.leo.game.common.debug.LogEx;

class NaiveSmallImageListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final LeoNaiveAdViewHelper helper;

    NaiveSmallImageListener(LeoNaiveAdViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        LogEx.i("LeoNaiveAdViewHelper", "small image load start");
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The loaded bitmap is not stored here or applied to any view.
        LogEx.i("LeoNaiveAdViewHelper", "small image load complete!!");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        LogEx.i("LeoNaiveAdViewHelper", "small image load failed");
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        LogEx.i("LeoNaiveAdViewHelper", "small image load canceled!!");
    }
}

/*
 * Wraps View calls for animation frames and accessibility. When APIUtils.hasJellyBean() reports
 * the platform method, the call goes straight to it; otherwise each method falls back to a delayed
 * post, a default value or doing nothing.
 */
package com.leo.game.common.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.leo.game.common.utils.APIUtils;

public class ViewCompat {

    @SuppressLint("NewApi")
    public static void postInvalidateOnAnimation(View view) {
        if (APIUtils.hasJellyBean()) {
            view.postInvalidateOnAnimation();
        } else {
            // Without frame-aligned posting, waiting one animator frame delay approximates the
            // next frame.
            view.postInvalidateDelayed(ValueAnimator.getFrameDelay());
        }
    }

    @SuppressLint("NewApi")
    public static void postOnAnimation(View view, Runnable runnable) {
        if (APIUtils.hasJellyBean()) {
            view.postOnAnimation(runnable);
        } else {
            view.postDelayed(runnable, ValueAnimator.getFrameDelay());
        }
    }
    
    @SuppressLint("NewApi")
    public static int getImportantForAccessibility(View view) {
        if (APIUtils.hasJellyBean()) {
            return view.getImportantForAccessibility();
        } else {
            // AUTO is the platform default, so older platforms report it.
            return View.IMPORTANT_FOR_ACCESSIBILITY_AUTO;
        }
    }

    @SuppressLint("NewApi")
    public static void setImportantForAccessibility(View view, int mode) {
        if (APIUtils.hasJellyBean()) {
            // On older platforms the requested mode is ignored.
            view.setImportantForAccessibility(mode);
        }
    }

    @SuppressLint("NewApi")
    public static boolean performAccessibilityAction(View view, int action, Bundle arguments) {
        if (APIUtils.hasJellyBean()) {
            return view.performAccessibilityAction(action, arguments);
        } else {
            // false means the action was not performed.
            return false;
        }
    }
    
    
}

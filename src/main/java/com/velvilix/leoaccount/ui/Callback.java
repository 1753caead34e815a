/*
 * Default UI callback that covers the auth web view with a spinning loading view while a config
 * request runs. onPreRequestConfig hides the web view and adds the loading view to the web view's
 * parent; onPostResponseConfig reverses both steps. The pre-request call must come first, since
 * show inflates the view that the post-response call removes.
 */
package com.velvilix.leoaccount.ui;

import android.view.View;
import android.view.ViewGroup;

import com.velvilix.leoaccount.LoginClient;
import com.velvilix.leoaccount.ui.support.LoadingView;
import com.velvilix.leoaccount.ui.support.UiLog;

/**
 * Default Ui Callback.
 */
public class Callback implements LoginClient.UICallback {

    /**
     * Sign of the rotation count passed to LoadingView; the no-argument constructor uses
     * anticlockwise.
     */
    public static final int LOADING_ANIMATION_ROTATE_CLOCKWISE = 1;
    public static final int LOADING_ANIMATION_ROTATE_ANTICLOCKWISE = -1;
    /**
     * Milliseconds per animation cycle.
     */
    public static final int LOADING_ANIMATION_ROTATE_DEFAULT_CYCLE = 2000;
    private LoadingView loadingLayout;

    public Callback() {
        this.loadingLayout = new LoadingView(LOADING_ANIMATION_ROTATE_ANTICLOCKWISE, LOADING_ANIMATION_ROTATE_DEFAULT_CYCLE);
    }

    /**
     * rotations is multiplied by 360 degrees per cycle. For example, rotations 2 with duration
     * 1000 turns the icon twice each second.
     */
    public Callback(int rotations, int duration) {
        this.loadingLayout = new LoadingView(rotations, duration);
    }

    @Override
    public void onPostResponseConfig(final LoginClient loginClient, final View authWebView) {
        UiLog.checkNotNull(this.loadingLayout, "leoaccount.ui.default.callback", "has not enter onWebAuthPreRequest");

        authWebView.setVisibility(View.VISIBLE);
        this.loadingLayout.hide();

        ViewGroup parent = (ViewGroup) authWebView.getParent();
        // Expects the web view to still sit in the parent the loading view was added to.
        parent.removeView(this.loadingLayout.getView());
    }

    @Override
    public void onPreRequestConfig(final LoginClient loginClient, final View authWebView) {
        this.loadingLayout.show();

        ViewGroup parent = (ViewGroup) authWebView.getParent();
        parent.addView(this.loadingLayout.getView());
        // INVISIBLE keeps the web view's layout space while it is hidden.
        authWebView.setVisibility(View.INVISIBLE);

        // Places the loading view above the web view among the parent's children.
        loadingLayout.getView().bringToFront();
    }
}

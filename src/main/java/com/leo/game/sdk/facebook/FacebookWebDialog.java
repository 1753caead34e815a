/*
 * Shows a Facebook share page in a centered dialog and turns its outcome into a ShareResult.
 * onCreate builds a loading ProgressDialog, a close button and a DialogWebView that loads the URL.
 * ShareWebViewClient shows the progress while pages load, reveals the page and button when one
 * finishes, and intercepts fbconnect redirects. The redirect, back key, close button and progress
 * cancel all go through notifyResult, which informs the optional callback and dismisses the
 * dialog. The detached flag, set by the window attach callbacks, keeps the progress dialog
 * untouched while this dialog is off its window.
 */
package com.leo.game.sdk.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.leo.game.common.debug.LogEx;
import com.leo.game.sdk.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 使用Facebook的WebView打开分享链接去分享
 */
public class FacebookWebDialog extends Dialog {
    private WebView webView;
    private String url;
    private ImageView closeButton;
    private FrameLayout container;
    private ProgressDialog progressDialog;
    /**
     * True between onDetachedFromWindow and the next onAttachedToWindow; while set, the progress
     * dialog is neither shown nor dismissed.
     */
    private boolean detached = false;
    /**
     * Optional; notifyResult skips the call when it is null.
     */
    private ResultCallback listener;

    public FacebookWebDialog(Activity activity, String url) {
        this(activity, url, android.R.style.Theme_Translucent_NoTitleBar);
        this.url = url;
    }

    public FacebookWebDialog(Activity activity, String url, int theme) {
        // A theme of 0 falls back to the translucent no-title theme.
        super(activity, theme == 0 ? android.R.style.Theme_Translucent_NoTitleBar : theme);
        this.url = url;
    }

    /**
     * Shrinks a pixel size as the screen grows in dp: up to low dp it is kept whole, from high dp
     * it is halved, and in between the factor falls linearly from 1 to 0.5. For 1080 px at density
     * 2 with 480 and 800, the dp size is 540, the factor is 0.5 * 260 / 320 + 0.5 = 0.90625, and
     * the result is 978.
     */
    private int calcScaledSize(int size, float density, int low, int high) {
        int scaledSize = (int) (size / density);
        double scaleFactor;
        if (scaledSize <= low) {
            scaleFactor = 1.0d;
        } else if (scaledSize >= high) {
            scaleFactor = 0.5d;
        } else {
            scaleFactor = ((double) (high - scaledSize) / (high - low)) * 0.5d + 0.5d;
        }
        return (int) (scaleFactor * size);
    }

    public void adjustWindowSize() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The short side is scaled with the 480 to 800 dp band and the long side with 800 to 1280,
        // then each result is capped at the screen width or height it is applied to.
        int smallerDimension = metrics.widthPixels < metrics.heightPixels ?
                metrics.widthPixels : metrics.heightPixels;
        int largerDimension = metrics.widthPixels < metrics.heightPixels ?
                metrics.heightPixels : metrics.widthPixels;
        int width = Math.min(calcScaledSize(smallerDimension, metrics.density, 480, 800),
                metrics.widthPixels);
        int height = Math.min(calcScaledSize(largerDimension, metrics.density, 800, 1280),
                metrics.heightPixels);
        getWindow().setLayout(width, height);
    }

    @Override
    public void dismiss() {
        // Stops any page still loading before the window goes away; the progress dialog is only
        // touched while this dialog is attached.
        if (webView != null) {
            webView.stopLoading();
        }
        if (!detached && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.dismiss();
    }

    private Bundle parseUrlBundle(String url) {
        Uri u = Uri.parse(url);
        Bundle b = parseQuery(u.getQuery());
        b.putAll(parseQuery(u.getFragment()));
        return b;
    }

    @Override
    public void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // The progress dialog is created here but shown only from onPageStarted; cancelling it
        // reports CANCEL through CancelListener.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getContext().getResources().getString(R.string.lg_facebook_share_dialog_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new CancelListener(this));

        // requestWindowFeature must run before setContentView, which comes last here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(getContext());
        adjustWindowSize();
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The close button is made first because the web view padding comes from its drawable,
        // half its width plus one, so a 40 px icon gives 21 px of padding on every side.
        setupCloseButton();
        setupWebView(closeButton.getDrawable().getIntrinsicWidth() / 2 + 1);
        // Added after the web view container so the button is drawn above it at the container's
        // top start corner.
        container.addView(closeButton, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(container);
    }

    @Override
    public void onDetachedFromWindow() {
        detached = true;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports CANCEL and dismisses, and the key is still passed on to the base class.
            notifyResult(ShareResult.CANCEL);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        adjustWindowSize();
    }

    private Bundle parseQuery(String query) {
        Bundle parameters = new Bundle();
        if (!TextUtils.isEmpty(query)) {
            // Splits each pair on "=": "a=1" gives a=1, "b" or "b=" gives b with an empty value,
            // and a pair with more than one "=" is dropped.
            for (String param : query.split("&")) {
                String[] keyValue = param.split("=");
                try {
                    if (keyValue.length == 2) {
                        parameters.putString(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                    } else if (keyValue.length == 1) {
                        parameters.putString(URLDecoder.decode(keyValue[0], "UTF-8"), "");
                    }
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }
        LogEx.i("FBShareWebDialog", "parse bundle = " + parameters);
        return parameters;
    }

    private void setupCloseButton() {
        // Starts invisible; onPageFinished shows it together with the web view.
        closeButton = new ImageView(getContext());
        closeButton.setOnClickListener(new CloseClickListener(this));
        Drawable crossDrawable = getContext().getResources().getDrawable(R.mipmap.lg_fb_share_dialog_close);
        closeButton.setImageDrawable(crossDrawable);
        closeButton.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        webView = new DialogWebView(this, getContext().getApplicationContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new ShareWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading starts here, before the view is attached, and the view stays invisible until the
        // first page finishes.
        webView.loadUrl(url);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setOnTouchListener(new TouchFocusListener(this));
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(webView);
        webViewContainer.setBackgroundColor(Color.TRANSPARENT);
        container.addView(webViewContainer);
    }

    void notifyResult(ShareResult result) {
        // Calls the callback, if set, before dismissing, and dismisses only a dialog that is still
        // showing, so a second result does not dismiss again.
        if (listener != null) {
            listener.onResult(result);
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public interface ResultCallback {
        void onResult(ShareResult result);
    }

    public enum ShareResult {
        SUCCESS, CANCEL, EXCEPTION
    }

    /**
     * Drives the progress dialog from page load events and maps fbconnect redirects to results.
     */
    private class ShareWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!detached) {
                progressDialog.dismiss();
            }
            container.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!detached) {
                progressDialog.show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            ShareResult shareResult;
            LogEx.i("FBShareWebDialog", "start loading url = " + url);
            // A redirect to the success address counts as SUCCESS only when it carries no error,
            // no error message and no parseable error_code; each of these is looked up under
            // several alternative keys in turn.
            if (url.startsWith("fbconnect://success")) {
                Bundle value = parseUrlBundle(url);

                String error = value.getString("error");
                if (error == null) {
                    error = value.getString("error_type");
                }

                String errorMessage = value.getString("error_msg");
                if (errorMessage == null) {
                    errorMessage = value.getString("error_message");
                }
                if (errorMessage == null) {
                    errorMessage = value.getString("error_description");
                }

                // Stays -1 when error_code is absent, empty or not an integer, so such a value
                // alone does not make the share fail.
                int errorCode = -1;
                String errorCodeString = value.getString("error_code");
                if (!TextUtils.isEmpty(errorCodeString)) {
                    try {
                        errorCode = Integer.parseInt(errorCodeString);
                    } catch (NumberFormatException ignored) {
                    }
                }

                // For example, error=access_denied gives CANCEL, while error_code=100 alone gives
                // EXCEPTION.
                if (TextUtils.isEmpty(error) && TextUtils.isEmpty(errorMessage) && errorCode == -1) {
                    shareResult = ShareResult.SUCCESS;
                } else {
                    // Access-denied errors and code 4201 count as CANCEL.
                    if (error != null && (error.equals("access_denied") ||
                            error.equals("OAuthAccessDeniedException"))) {
                        shareResult = ShareResult.CANCEL;
                    } else if (errorCode == 4201) {
                        shareResult = ShareResult.CANCEL;
                    } else {
                        shareResult = ShareResult.EXCEPTION;
                    }
                }
                notifyResult(shareResult);
                // Returning true keeps the web view from loading the redirect itself.
                result = true;
            } else if (url.startsWith("fbconnect://cancel")) {
                notifyResult(ShareResult.CANCEL);
                result = true;
            } else if (url.contains("touch")) {
                return false;
            } else {
                try {
                    // Remaining URLs go to an external app; if none can open them, result stays
                    // false and the web view loads them.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    result = true;
                } catch (ActivityNotFoundException e) {
                    // open url in host web view
                }
            }
            return result;
        }
    }
}

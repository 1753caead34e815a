/*
 * Starts a Facebook feed share for one ShareContent, first through the installed Facebook app and
 * otherwise through a web dialog. share sends an explicit intent carrying the app id, protocol
 * fields and the content as method arguments. If no activity accepts that intent, the same content
 * is URL-encoded into a feed dialog URL and loaded in a FacebookWebDialog. The activity, content
 * and app id are fixed at construction and read by both paths.
 */
package com.leo.game.sdk.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.ExceptionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * 分享帮助类, 管理创建分享Url的逻辑, 处理分别使用Facebook应用和WebView进行分享的逻辑
 */
public final class FacebookShareHelper {
    private Activity activity;
    private ShareContent content;
    private String appId;

    FacebookShareHelper(Activity activity, ShareContent content, String appId) {
        this.activity = activity;
        this.content = content;
        this.appId = appId;
    }

    /**
     * Encodes with UTF-8 form encoding, so "a b&c" becomes "a+b%26c"; returns null if the charset
     * is rejected.
     */
    private String urlEncode(String value) {
        String encoded = null;
        try {
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * Every parameter ends with "&" so parameters can simply be concatenated; buildShareUrl
     * removes the last one.
     */
    private String buildParam(String key, String value) {
        return key + "=" + urlEncode(value) + "&";
    }

    /**
     * 追加参数, builder为空时先构建基础的dialog url
     */
    private StringBuilder appendParam(StringBuilder builder, String param) {
        // buildDialogUrl always passes its own non-null builder, so this branch does not recurse
        // back into it.
        if (builder == null) {
            builder = buildDialogUrl();
        }
        builder.append(param);
        return builder;
    }

    private Intent createShareIntent() {
        Intent intent = createBaseIntent();

        // The METHOD_ARGS and BRIDGE_ARGS bundles are nested inside the protocol bundle before it
        // is copied into the intent.
        Bundle intentExtras = createProtocolBundle();
        intentExtras.putBundle("com.facebook.platform.protocol.METHOD_ARGS", createMethodArgs());

        Bundle bridgeBundle = new Bundle();
        // A new random action id is generated for every intent built.
        bridgeBundle.putString("action_id", UUID.randomUUID().toString());
        intentExtras.putBundle("com.facebook.platform.protocol.BRIDGE_ARGS", bridgeBundle);
        intent.putExtras(intentExtras);
        LogEx.d("FBShareHelper", "start activity with intent = " + intent + ", extras = " + intent.getExtras());
        return intent;
    }

    private Intent createBaseIntent() {
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Restricting the intent to this package makes startActivityForResult throw
        // ActivityNotFoundException when no activity there handles the action, which share uses to
        // fall back to the web dialog.
        intent.setPackage("com.facebook.katana");
        return intent;
    }

    private Bundle createProtocolBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("com.facebook.platform.extra.APPLICATION_ID", appId);
        bundle.putInt("com.facebook.platform.protocol.PROTOCOL_VERSION", 20141218);
        bundle.putString("com.facebook.platform.protocol.PROTOCOL_ACTION", "com.facebook.platform.action.request.FEED_DIALOG");
        return bundle;
    }

    private Bundle createMethodArgs() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("DATA_FAILURES_FATAL", false);
        // Content is checked here because its getters are read just below.
        if(content == null) {
            ExceptionUtil.throwParameterNotFound("ShareContent");
        }
        bundle.putString("LINK", content.getLink());
        bundle.putString("IMAGE", content.getImage());
        bundle.putString("TITLE", content.getTitle());
        bundle.putString("DESCRIPTION", content.getDescription());
        return bundle;
    }

    private StringBuilder buildDialogUrl() {
        StringBuilder url = new StringBuilder("https://m.facebook.com/v2.5/dialog/feed?");
        url = appendParam(url, buildParam("sdk", "android-4.10.0"));
        url = appendParam(url, buildParam("display", "touch"));
        url = appendParam(url, buildParam("redirect_uri", "fbconnect://success"));
        url = appendParam(url, buildParam("app_id", appId));
        return url;
    }

    /**
     * 构建出完整的share url, 是在{@link #buildDialogUrl()}基础上加上需要分享的内容.
     *
     * @return 完整的share url
     */
    private String buildShareUrl() {
        StringBuilder url = buildDialogUrl();
        String name = buildParam("name", content.getTitle());
        String link = buildParam("link", content.getLink());
        String picture = buildParam("picture", content.getImage());
        String description = buildParam("description", content.getDescription());
        url = appendParam(url, name);
        url = appendParam(url, link);
        url = appendParam(url, picture);
        url = appendParam(url, description);
        // Drops the trailing "&" left by the last parameter, e.g. "...&description=Hi&" becomes
        // "...&description=Hi".
        return url.toString().substring(0, url.length() - 1);
    }

    /**
     * 使用Facebook应用去分享, 如果没有Facebook, 则使用WebView直接显示分享链接, 依靠Facebook网站中的Javascript逻辑去启动分享
     */
    public void share() {
        if (activity == null) {
            ExceptionUtil.throwParameterNotFound("Activity");
        }
        try {
            // The app path's result comes back through the activity's onActivityResult with this
            // request code, while the web path reports through FacebookWebDialog.notifyResult.
            activity.startActivityForResult(createShareIntent(), 64207);
        } catch (ActivityNotFoundException e) {
            shareWebDialog();
        }
    }

    /**
     * 当没有安装Facebook应用时的分享
     */
    public void shareWebDialog() {
        // Can be called directly to skip the app, but content must be non-null since buildShareUrl
        // reads its getters.
        String url = buildShareUrl();
        FacebookWebDialog webDialog = new FacebookWebDialog(activity, url);
        LogEx.d("FBShareHelper", "share to fb with webDialog, url = " + url);
        webDialog.show();
    }
}

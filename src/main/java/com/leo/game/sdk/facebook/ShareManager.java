/*
 * Collects the share title, link, image URL and description from the GameAgentImpl singleton and
 * starts a Facebook share with them. Nothing happens when the link fails the URL check or the
 * Facebook app id is empty.
 */
package com.leo.game.sdk.facebook;

import android.app.Activity;
import android.text.TextUtils;

import com.leo.game.common.debug.LogEx;
import com.leo.game.sdk.GameAgentImpl;

/**
 * FaceBook分享管理类
 */
public final class ShareManager {

    public static void share(Activity activity) {
        String shareTitle = GameAgentImpl.getInstance().getShareTitle();
        String shareLink = GameAgentImpl.getInstance().getShareLink();
        String shareImageUrl = GameAgentImpl.getInstance().getShareImageUrl();
        String shareDescription = GameAgentImpl.getInstance().getShareDescription();
        ShareContent content = new ShareContent
                .Builder()
                .setLink(shareLink)
                .setTitle(shareTitle)
                .setImage(shareImageUrl)
                .setDescription(shareDescription).build();

        shareWithContent(activity, content);
    }

    private static void shareWithContent(Activity activity, ShareContent content) {
        if (content != null && isValidUrl(content.getLink())) {
            String facebookAppId = GameAgentImpl.getInstance().getFacebookAppId();
            LogEx.d("ShareMgr", "facebook app key = " + facebookAppId + ", test key = FACEBOOK_TEST_APP_ID");
            if (!TextUtils.isEmpty(facebookAppId)) {
                new FacebookShareHelper(activity, content, facebookAppId).share();
            }
        }
    }


    private static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String reg="(http://|ftp://|https://|www)?[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";
        return url.matches(reg);
    }
}

/*
 * Holds the four strings of one share, read by FacebookShareHelper for both the app intent and the
 * web URL; instances are made only through Builder.
 */
package com.leo.game.sdk.facebook;

/**
 * 分享数据定义
 */
public final class ShareContent {
    private String link;
    private String title;
    private String image;
    private String description;

    /**
     * Private so that only Builder creates instances.
     */
    private ShareContent() {
    }

    /**
     * 分享链接, {@link ShareContent}中必填
     */
    public String getLink() {
        return link;
    }

    /**
     * 分享标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 分享的图片链接
     */
    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public static class Builder {
        /**
         * Each Builder owns one instance, and build returns that same object rather than a copy,
         * so later setter calls change content already returned.
         */
        private ShareContent content = new ShareContent();

        public Builder setLink(String link) {
            content.link = link;
            return this;
        }

        public ShareContent build() {
            if (content == null) {
                content = new ShareContent();
            }
            return content;
        }

        public Builder setTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            content.description = description;
            return this;
        }

        public Builder setImage(String image) {
            content.image = image;
            return this;
        }
    }
}

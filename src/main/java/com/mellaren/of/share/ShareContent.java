/*
 * Describes one share: the platform type, title, body, URL and image, with a result listener as
 * the only mutable part. The has* checks treat null and empty strings alike. isEmpty is true only
 * when all four text fields are empty, which BaseShare.checkShareContent uses to reject content.
 */
package com.mellaren.of.share;

import android.text.TextUtils;

/**
 * What to share and on which platform (the ShareManager type codes). The image is a URL or a local
 * file path. A listener, when set, takes the result instead of the game.
 */
public class ShareContent {
    private final int type;
    private final String title;
    private final String content;
    private final String url;
    private final String image;
    /**
     * A null listener means results go to the game through JNI instead.
     */
    private IShare.ShareListener listener;

    public ShareContent(int type, String title, String content, String url) {
        // Without an image the field stays null, so hasImage is false.
        this(type, title, content, url, null);
    }

    public ShareContent(int type, String title, String content, String url, String image) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.url = url;
        this.image = image;
    }

    public void setListener(IShare.ShareListener listener) {
        this.listener = listener;
    }

    public IShare.ShareListener getListener() {
        return listener;
    }

    public boolean hasListener() {
        return listener != null;
    }

    public int getType() {
        return type;
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public String getTitle() {
        return title;
    }

    public boolean hasContent() {
        return !TextUtils.isEmpty(content);
    }

    public String getContent() {
        return content;
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    public String getUrl() {
        return url;
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(image);
    }

    public String getImage() {
        return image;
    }

    public boolean isEmpty() {
        // A content with only a URL is not empty; the type and the listener play no part here.
        return !hasTitle() && !hasContent() && !hasUrl() && !hasImage();
    }

    @Override
    public String toString() {
        // Used in logs and exception messages; null fields print as "null".
        return "ShareContent{type=" + type + ", title=" + title + ", content=" + content + ", url=" + url
                + ", image=" + image + "}";
    }
}

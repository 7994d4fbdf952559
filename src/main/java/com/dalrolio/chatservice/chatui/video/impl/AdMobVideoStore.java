/*
 * Video store for ad videos, keyed per URL. Every setting key gets the ad_mob_ prefix plus the MD5
 * of the URL, so each ad keeps its own entries. The stored file name is the MD5 of the URL.
 * download runs BaseVideoStore's downloadAsync on AsyncTask's executor. isDownload decides whether
 * a fetch is needed by comparing the saved file with the URL hash, and the md5 argument is not
 * used here.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.util.MathUtil;

import java.io.File;

public class AdMobVideoStore extends BaseVideoStore {
    private static final String PREFIX = "ad_mob_";

    private String mUrl;

    public AdMobVideoStore(String adMobUrl) {
        mUrl = adMobUrl;
    }

    @Override
    public void setVideoPath(Context context, String path) {
        super.setVideoPath(context, path);
    }

    @Override
    public Uri getVideoUri(Context context) {
        return super.getVideoUri(context);
    }

    @Override
    public String getVideoPath(Context context) {
        return super.getVideoPath(context);
    }

    @Override
    public String getPrefix(String key) {
        // A key k becomes ad_mob_k_ followed by the MD5 of the URL given at construction.
        return PREFIX + key + "_" + MathUtil.md5(mUrl);
    }

    @Override
    public void download(final Context context, final String url, final String md5) {
        if (context == null || TextUtils.isEmpty(url))
            return;

        SDKLog.d("BaseVideoStore", "download url:" + url + ", md5:" + md5);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                downloadAsync(context, url, md5);
            }
        };

        AsyncTask.execute(runnable);
    }

    @Override
    protected String getVideoStoreName(String url) {
        return MathUtil.md5(url);
    }

    /**
     * Returns true, meaning fetch, when no path is saved, the file is gone, its name is empty, or
     * the name is not the hash of url.
     */
    @Override
    protected boolean isDownload(Context context, String url, String md5) {
        if (context == null || TextUtils.isEmpty(url))
            return false;

        String path = getVideoPath(context);

        if (TextUtils.isEmpty(path)) {
            return true;
        }

        File file = new File(path);

        if (!file.exists()) {
            return true;
        }

        String name = file.getName();

        if (TextUtils.isEmpty(name)) {
            return true;
        }

        return !name.equals(MathUtil.md5(url));

    }

    @Override
    public boolean isEnable(Context context) {
        return true;
    }
}

/*
 * Persists one video's file path and play settings in a private preferences file. Every key passes
 * through getPrefix so subclasses can keep separate stores in the same file. download hands the
 * work to a background thread, where downloadAsync skips fetching if the current file already
 * fits. Otherwise it saves into chat_video under the MD5 of the URL, and once the file is verified
 * it records the path and clears the played flag. Setters use apply(), so later reads in the same
 * process see the new value before it reaches disk.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.file.FileMD5;
import com.dalrolio.chatservice.chatui.http.DownloadManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.video.IVideoStore;
import com.dalrolio.chatservice.util.MathUtil;

import java.io.File;

/**
 * A video kept in the app's files (chat_video/) and its settings in the preferences file
 * chat_video_store, under keys that getPrefix makes for each store.
 */
public abstract class BaseVideoStore implements IVideoStore {
    private static final String TAG = "BaseVideoStore";
    private static final String FILE = "chat_video_store";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Identity by default; SplashVideoStore overrides it so "enable" becomes "splash_enable".
     */
    public String getPrefix(String key) {
        return key;
    }

    @Override
    public void setEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean(getPrefix("enable"), enable).apply();
    }

    @Override
    public boolean isEnable(Context context) {
        // A store counts as enabled until setEnable(false) is stored.
        return prefs(context).getBoolean(getPrefix("enable"), true);
    }

    @Override
    public void setSkipUrl(Context context, String skipUrl) {
        prefs(context).edit().putString(getPrefix("skip_url"), skipUrl).apply();
    }

    @Override
    public String getSkipUrl(Context context) {
        return prefs(context).getString(getPrefix("skip_url"), null);
    }

    @Override
    public void setPlayInterval(Context context, int intervalType, int intervalValue) {
        prefs(context).edit().putInt(getPrefix("interval_type"), intervalType)
                .putInt(getPrefix("interval_value"), intervalValue).apply();
    }

    @Override
    public int getIntervalType(Context context) {
        // Both interval values default to 0, which SplashVideoStrategy treats as playing on every
        // launch.
        return prefs(context).getInt(getPrefix("interval_type"), 0);
    }

    @Override
    public int getIntervalValue(Context context) {
        return prefs(context).getInt(getPrefix("interval_value"), 0);
    }

    @Override
    public void download(final Context context, final String url, final String md5) {
        // AsyncTask.execute uses the shared serial executor, so repeated download calls run one
        // after another, not in parallel.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                downloadAsync(context, url, md5);
            }
        });
    }

    @Override
    public void setPlayed(Context context, boolean played) {
        prefs(context).edit().putBoolean(getPrefix("played"), played).apply();
    }

    @Override
    public boolean isPlayed(Context context) {
        // Defaults to false, so a video that was never marked counts as unplayed.
        return prefs(context).getBoolean(getPrefix("played"), false);
    }

    @Override
    public int getPlayCallCount(Context context) {
        return prefs(context).getInt(getPrefix("play_call_count"), 0);
    }

    @Override
    public void setPlayCallCount(Context context, int count) {
        prefs(context).edit().putInt(getPrefix("play_call_count"), count).apply();
    }

    @Override
    public void setVideoPath(Context context, String path) {
        prefs(context).edit().putString(getPrefix("path"), path).apply();
    }

    @Override
    public String getVideoPath(Context context) {
        return prefs(context).getString(getPrefix("path"), null);
    }

    @Override
    public Uri getVideoUri(Context context) {
        String path = getVideoPath(context);
        // Returns null when no path is stored or the file was removed since, so callers treat null
        // as no video.
        return !TextUtils.isEmpty(path) && new File(path).isFile() ? Uri.fromFile(new File(path)) : null;
    }

    protected String getVideoStoreName(String url) {
        // Naming the file after the URL's MD5 lets isDownload tell whether the stored file came
        // from this URL.
        return MathUtil.md5(url);
    }

    /** Whether the video still has to be fetched: no file yet, one from another address, or one whose MD5 is not the given one. */
    protected boolean isDownload(Context context, String url, String md5) {
        String path = getVideoPath(context);
        // Example: the stored file is named after an old URL's hash and a new URL arrives, so the
        // names differ and the fetch runs; an empty md5 skips the hash check.
        return TextUtils.isEmpty(path) || !new File(path).isFile() || !new File(path).getName().equals(getVideoStoreName(url))
                || (!TextUtils.isEmpty(md5) && !FileMD5.checkMD5(md5, new File(path)));
    }

    /** Fetches the video on the calling thread; it is kept only when its MD5 matches (when one is given). */
    protected void downloadAsync(final Context context, String url, final String md5) {
        if (!isDownload(context, url, md5)) {
            return;
        }
        final File file = new File(new File(context.getFilesDir(), "chat_video"), getVideoStoreName(url));
        // The chat_video directory must exist before the download writes into it.
        file.getParentFile().mkdirs();
        DownloadManager.getInstance().download(url, file.getParent(), file.getName(), new DownloadManager.Listener() {
            @Override
            public void onDownloadComplete() {
                if (TextUtils.isEmpty(md5) || FileMD5.checkMD5(md5, file)) {
                    // The path is recorded only after the check passes; resetting played lets the
                    // once-per-video rule play the new file.
                    setVideoPath(context, file.getAbsolutePath());
                    setPlayed(context, false);
                } else {
                    SDKLog.e(TAG, "video md5 mismatch: " + file);
                    // The stored path is left unchanged; if it named this file, getVideoUri now
                    // returns null.
                    file.delete();
                }
            }

            @Override
            public void onDownloadError() {
                // Failures are only logged; nothing retries until download is called again.
                SDKLog.e(TAG, "video download failed: " + file);
            }
        });
    }
}

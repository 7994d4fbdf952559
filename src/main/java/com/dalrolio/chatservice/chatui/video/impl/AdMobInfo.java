/*
 * Reads ad metadata (name, pixel size, duration) encoded as key=value pairs in the last segment of
 * an ad video URL.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;

public class AdMobInfo {
    private static final String TAG = "AdMobInfo";

    protected String name;
    protected int width;
    protected int height;
    protected int duration;

    /**
     * Square or zero sizes give false, so they count as portrait.
     */
    public boolean isLandscape() {
        return width > height;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "AdMobInfo{" +
                "name='" + name + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                '}';
    }

    /**
     * Takes the text between the last '/' and the last '.', splits it on '&' and each piece on
     * '='. For AD_MOB_URL that gives name AD-02, width 1280, height 720 and duration 21, so
     * isLandscape is true. Never returns null.
     */
    public static AdMobInfo parse(String url) {
        AdMobInfo info = new AdMobInfo();
        try {
            if (TextUtils.isEmpty(url))
                return info;

            int urlLen = url.length();

            int indexLeft;
            int indexRight;

            indexLeft = url.lastIndexOf("/");
            if (indexLeft < 0 || indexLeft > urlLen - 1)
                return info;

            indexRight = url.lastIndexOf(".");
            // Rejects a last dot that sits before the last slash, such as one only in the host.
            if (indexRight < 0 || indexRight > urlLen - 1 || indexRight < indexLeft)
                return info;

            String str = url.substring(indexLeft + 1, indexRight);
            if (TextUtils.isEmpty(str))
                return info;

            String[] strings = str.split("&");
            if (strings == null || strings.length == 0)
                return info;

            String[] temps;
            for (String s : strings) {
                temps = s.split("=");
                // Pieces without exactly one '=' and unknown keys are ignored; a non-numeric size
                // throws, keeping fields set so far.
                if (temps != null && temps.length == 2) {
                    if ("name".equals(temps[0])) {
                        info.name = temps[1];
                    } else if ("width".equals(temps[0])) {
                        info.width = Integer.parseInt(temps[1]);
                    } else if ("height".equals(temps[0])) {
                        info.height = Integer.parseInt(temps[1]);
                    } else if ("duration".equals(temps[0])) {
                        info.duration = Integer.parseInt(temps[1]);
                    }
                }
            }

            SDKLog.d(TAG, "parse info:" + info);
        } catch (Exception e) {
            SDKLog.e(TAG, "parse err:", e);
        }
        return info;
    }
}

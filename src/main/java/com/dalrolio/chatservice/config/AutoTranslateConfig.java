package com.dalrolio.chatservice.config;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The translation settings of the server config ("autoTranslate": url of the translation
 * service, channelType array of the channels translated automatically, maxCount of messages
 * translated at once). Defaults: no service, no channel, 20.
 */
public class AutoTranslateConfig {
    private static final String TAG = "AutoTranslateConfig";

    private String translateUrl = "";
    private int[] channelTypes = new int[]{};
    private int maxCount = 20;

    public void copy(AutoTranslateConfig config) {
        this.translateUrl = config.translateUrl;
        this.channelTypes = config.channelTypes;
        this.maxCount = config.maxCount;
    }

    public String getTranslateUrl() {
        return translateUrl;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public boolean isSupport(int channelType) {
        for (int type : channelTypes) {
            if (type == channelType) {
                return true;
            }
        }
        return false;
    }

    /** Never null; a missing section or key keeps its default. */
    public static AutoTranslateConfig parse(JSONObject data) {
        AutoTranslateConfig config = new AutoTranslateConfig();
        JSONObject json = data == null ? null : data.optJSONObject("autoTranslate");
        if (json == null) {
            return config;
        }
        config.translateUrl = json.optString("url", "");
        config.maxCount = json.optInt("maxCount", 20);
        JSONArray types = json.optJSONArray("channelType");
        if (types != null) {
            config.channelTypes = new int[types.length()];
            for (int i = 0; i < types.length(); i++) {
                config.channelTypes[i] = types.optInt(i, -1);
            }
        }
        SDKLog.d(TAG, "url:" + config.translateUrl + ", maxCount:" + config.maxCount);
        return config;
    }
}

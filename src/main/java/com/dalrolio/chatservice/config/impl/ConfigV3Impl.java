/*
 * Loads the configuration by cycling through a list of candidate urls for up to ten rounds. Each
 * round tries every url in order, and the first one whose result parses stops all retries.
 * Failures feed a metrics dot on the first round, an error report after the second round and a
 * final report once retries run out. The outcome is handed to ConfigManager, using errCode and
 * uploadParams shared from the base class.
 */
package com.dalrolio.chatservice.config.impl;

import com.dalrolio.chatservice.chatui.log.LogReportManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.controller.ChatDot;

import org.json.JSONObject;

class ConfigV3Impl extends BaseConfigImpl {
    private static final int MAX_RETRY_COUNT = 10;
    private static final int RETRY_TIME = 3;
    private static final int UPLOAD_ERROR_COUNT = 1;
    private static final String TAG = "ConfigV3Impl";
    /**
     * Running attempt number across all rounds, used only in logs.
     */
    private int count = 1;
    private String[] urls;

    ConfigV3Impl(String[] urls) {
        super(null);
        if (urls == null) {
            // With no urls each round fails at once and only sleeps; uploadParams stays null, so
            // no error report is sent.
            urls = new String[0];
        }
        this.urls = urls;
    }

    @Override
    public void initConfig() {
        JSONObject result;
        boolean isSuccess = false;
        // Worst case is 10 rounds, each trying every url and then sleeping 3 seconds, about 30
        // seconds of sleep in total.
        retry:
        for (int i = 0; i < MAX_RETRY_COUNT; i++) {
            try {
                for (int n = 0; n < urls.length; n++) {
                    SDKLog.d(TAG, "init retryCount:" + count++ + ", url:" + urls[n]);
                    setUrl(urls[n]);
                    result = queryConfig();
                    isSuccess = isSuccess(result);
                    if (isSuccess) {
                        // success ends all retries at once, without waiting
                        break retry;
                    }
                    dot(i, urls[n]);
                }
                // i equals 1 only after the second full round has failed, so this intermediate
                // report is sent once.
                if (i == UPLOAD_ERROR_COUNT) {
                    uploadError(false);
                }
                // This also sleeps after the final round. An interrupt keeps the thread's interrupt
                // flag set and ends the retries.
                Thread.sleep(RETRY_TIME * 1000);
            } catch (InterruptedException e) {
                SDKLog.e(TAG, "err:", e);
                Thread.currentThread().interrupt();
                break retry;
            } catch (Exception e) {
                SDKLog.e(TAG, "err:", e);
            }
        }
        if (!isSuccess) {
            uploadError(true);
        }
        ConfigManager.getInstance().setInitResult(isSuccess);
    }

    private boolean isSuccess(JSONObject result) {
        // An empty object counts as failure without calling parseConfig.
        if (result == null || result.length() == 0) {
            return false;
        }
        return parseConfig(result);
    }

    private void dot(int retry, String url) {
        try {
            // The dot fires only for the first url of ConfigManager.URLS on the first round and
            // reports that attempt's errCode.
            if (retry == 0 && ConfigManager.URLS[0].equals(url)) {
                ChatDot.chatDotGlobalConfig(errCode);
            }
        } catch (Exception e) {
        }
    }

    private void uploadError(boolean isEnd) {
        try {
            if (uploadParams == null) {
                return;
            }
            JSONObject json = new JSONObject();
            // error is the same object as uploadParams, so retryEnd is added to the shared
            // diagnostics.
            JSONObject error = uploadParams;
            if (isEnd) {
                error.put("retryEnd", 1);
            }
            json.put("ecgswitch", error);
            SDKLog.d(TAG, "uploadError:" + json.toString());
            LogReportManager.reportError(json);
        } catch (Exception e) {
            SDKLog.e(TAG, "uploadError err:", e);
        }
    }
}

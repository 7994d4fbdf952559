/*
 * Sends client-side events to a fixed log endpoint, through a `LogReportInterface` created fresh
 * for each report. `reportChat` and `reportClick` assemble the JSON payload themselves, catch
 * every exception and log it at debug level. Both error methods pass caller-supplied data through,
 * with no handling of exceptions.
 */
package com.dalrolio.chatservice.chatui.log;

import com.dalrolio.chatservice.chatui.log.impl.LogReportInterface;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;

import org.json.JSONObject;

public class LogReportManager {
    private static final String TAG = "LogReportManager";

    /**
     * Values placed in the payload's `tag` field to identify the event type.
     */
    public static final String KEY_CLICK = "ECGClickPost3940";
    public static final String KEY_CHAT = "UseNewChatRate";
    public static final String KEY_CONFIG = "ecgglobalconfig";
    public static final String KEY_SWITCH = "ecgswitch";
    private static final String URL = "https://log-service.example/public/client_log";

    /**
     * Any exception from creating the reporter or sending propagates to the caller.
     */
    public static void reportError(String key, String value, JSONObject json) {
        LogReportInterface logReport = LogReportInterface.Factory.create(URL);
        logReport.reportError(key, value, json);
    }

    public static void reportError(JSONObject json) {
        LogReportInterface logReport = LogReportInterface.Factory.create(URL);
        logReport.reportError(json);
    }

    public static void reportChat(boolean useNewChat) {
        try {
            // A remote switch can turn this report off; the method then returns before building
            // the payload.
            if (SwitchManager.isDisable("ecg_use_new_chat_ui_log")) {
                SDKLog.d(TAG, "reportChat is disable!");
                return;
            }
            // Payload shape:
            // `{"tag":"UseNewChatRate","appId":...,"uid":...,"extra":{"useNewChat":1}}`, with 0 in
            // place of 1 when `useNewChat` is false.
            JSONObject json = new JSONObject();
            json.put("tag", KEY_CHAT);
            json.put("appId", WebSocketManager.getAppId());
            json.put("uid", UserManager.getInstance().getCurrentUserId());
            JSONObject extra = new JSONObject();
            extra.put("useNewChat", useNewChat ? 1 : 0);
            json.put("extra", extra);
            LogReportInterface logReport = LogReportInterface.Factory.create(URL);
            logReport.reportChat(json);
        } catch (Exception e) {
            SDKLog.d(TAG, "reportChat err:", e);
        }
    }

    /**
     * Sent through the same `reportChat` channel, but with no switch check, so click reports are
     * always attempted.
     */
    public static void reportClick(String param) {
        try {
            JSONObject json = new JSONObject();
            json.put("tag", KEY_CLICK);
            json.put("param", param);
            LogReportInterface logReport = LogReportInterface.Factory.create(URL);
            logReport.reportChat(json);
        } catch (Exception e) {
            SDKLog.d(TAG, "reportClick err:", e);
        }
    }
}

/*
 * Holds one click action read from a message attachment, a jump type plus either a URL for a web
 * page or a param string passed to the game, and carries it out. MessageClickSpan reads jumpType
 * to choose between gotoGame and gotoWebView. toJson and parse convert the three fields to and
 * from JSON so the action can be stored with the message. The web parameter string comes from
 * native code and is kept in one static cache shared by every instance.
 */
package com.dalrolio.chatservice.chatui.message;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.log.LogReportManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.webview.WebViewActivity;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * <P> Description: 点击行为 </P>
 */
public class ClickInfo {

    private static final String TAG = "ClickInfo";

    /**
     * Compared with MessageClickSpan's constants: 1 sends the click through MessageExtra.gotoGame
     * and 2 opens the web view. A missing key parses as 0, which matches neither.
     */
    protected int jumpType;

    protected String jumpUrl;
    protected String param;

    /**
     * Every occurrence of this token in jumpUrl is swapped for the cached native parameter string
     * before the page opens.
     */
    private static final String WEB_VIEW_PARAM = "{WebActivityManager.getUrlParams}";
    private static String sParamCache;

    public ClickInfo() {
    }

    public JSONObject toJson() {
        JSONObject cacheJson = new JSONObject();
        try {
            cacheJson.putOpt("jumpType", jumpType);
            cacheJson.putOpt("jumpUrl", jumpUrl);
            cacheJson.putOpt("param", param);
        } catch (Exception e) {
            SDKLog.d(TAG, "toJson err:", e);
        }
        return cacheJson;
    }

    public void gotoWebView(Context context) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        String replace = getWebViewParam();
        String url = jumpUrl.replace(WEB_VIEW_PARAM,
                replace);
        SDKLog.d(TAG, "jump web view url:" + url);
        WebViewActivity.showActivity(context, url);
        LogReportManager.reportClick(jumpUrl);
    }

    public void gotoGame(Context context) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        if (ChatUIManager.enableChatUI()) {
            try {
                // The handler is looked up by reflection on each click and invoked with a null
                // receiver, so it must be a static method that takes one String. A lookup or
                // invocation failure is only logged.
                Method method = Class.forName("com.dalrolio.ecg.chatui.helper.GameAction").getDeclaredMethod(
                        "commonMessageClick", String.class);
                if (method != null) {
                    method.invoke(null, param);
                }
            } catch (Exception e) {
                SDKLog.d(TAG, "commonMessageClick err:", e);
            }
        } else {
            ChatServiceController.doHostAction("commonMessageClick", "", "", param, true);
        }
        // Reported after either branch runs, even if the reflective call failed.
        LogReportManager.reportClick(param);
    }

    @Override
    public String toString() {
        return "ClickInfo{" +
                "jumpType=" + jumpType +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", param='" + param + '\'' +
                '}';
    }

    public static String getWebViewParam() {
        // An empty result is not cached, so the native call repeats until it returns something
        // non-empty.
        if (TextUtils.isEmpty(sParamCache)) {
            sParamCache = ECGNativeJniAdapter.getWebViewActivityCenterPlayerParam();
        }
        return sParamCache;
    }

    public static ClickInfo parse(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                throw new IllegalArgumentException("Json is null!");
            }
            return parse(new JSONObject(json));
        } catch (Exception e) {
            SDKLog.e(TAG, "parse click err:", e);
        }
        return null;
    }

    public static ClickInfo parse(JSONObject cacheJson) {
        try {
            if (cacheJson == null) {
                throw new IllegalArgumentException("Click Info is null!");
            }
            ClickInfo clickInfo = new ClickInfo();
            // Missing keys give 0 and empty strings, so any non-null object yields a ClickInfo.
            clickInfo.jumpType = cacheJson.optInt("jumpType");
            clickInfo.jumpUrl = cacheJson.optString("jumpUrl");
            clickInfo.param = cacheJson.optString("param");
            return clickInfo;
        } catch (Exception e) {
        }
        return null;
    }
}

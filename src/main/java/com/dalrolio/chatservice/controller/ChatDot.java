package com.dalrolio.chatservice.controller;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.Constant;
import com.dalrolio.chatservice.gswitch.SwitchManager;

/**
 * The chat's analytics points, logged under the tag "ChatDot": the log sends them on to the log
 * service when config names that tag (DotLog).
 */
public class ChatDot {
    private static final String TAG = "ChatDot";

    /** How long a step took from startMillis, when the logInitCostTime switch is on. */
    public static void dotMethodCostTime(String name, long startMillis) {
        if (SwitchManager.isEnable(Constant.LOG_INIT_COST_TIME)) {
            SDKLog.i(TAG, name + " cost:" + (System.currentTimeMillis() - startMillis));
        }
    }

    /** The result code of the first global config request. */
    public static void chatDotGlobalConfig(int errCode) {
        SDKLog.i(TAG, "globalConfig errCode:" + errCode);
    }
}

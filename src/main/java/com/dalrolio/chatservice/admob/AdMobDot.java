/*
 * Builds one line per rewarded-ad step and passes it to dot: the unit's init, the init result with
 * its cost in milliseconds and error code, the play, and the play result with its reason. The line
 * is written at info level only while the AD_MOB_DOT switch is on.
 */
package com.dalrolio.chatservice.admob;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.Constant;
import com.dalrolio.chatservice.gswitch.SwitchManager;

/** Rewarded-ad analytics points, logged under the tag "AdMobDot" while the ecg_admob_post_event switch is on. */
public class AdMobDot {
    private static final String TAG = "AdMobDot";

    /**
     * The switch is read on every call, so turning it on or off affects the very next event.
     */
    private static void dot(String event) {
        if (SwitchManager.isEnable(Constant.AD_MOB_DOT)) {
            SDKLog.i(TAG, event);
        }
    }

    public static void adMobInit(String unitId) {
        dot("init unitId:" + unitId);
    }

    public static void adMobIniResult(String unitId, boolean result, long costMillis, int errorCode) {
        // For example, a failed load after 1200 ms gives "initResult unitId:U, result:false,
        // cost:1200, errorCode:-1".
        dot("initResult unitId:" + unitId + ", result:" + result + ", cost:" + costMillis + ", errorCode:" + errorCode);
    }

    public static void adMobPlay(String unitId) {
        dot("play unitId:" + unitId);
    }

    public static void adMobPlayResult(String unitId, boolean result, int reason) {
        dot("playResult unitId:" + unitId + ", result:" + result + ", reason:" + reason);
    }
}

/*
 * Answers feature-switch queries for the chat service from three sources: static fields on
 * ECGNativeSwitch, remote switches read from SwitchManager by string key, and flags on
 * SwitchUtils. Several native fields are "disable" flags, so their getters return the negation.
 * The guild chat whitelist check also asks the native side through JniController, and both that
 * answer and the local flag must be true.
 */
package com.dalrolio.chatservice.ndk;

import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.chatservice.gswitch.SwitchManager;

public class ECGUtils {


    /**
     * 公会聊天白名单开关开启
     * @return
     */
    public static boolean chatWhiteEnable(){
        // The JNI result is cast and unboxed to a primitive boolean, so the call must return a
        // Boolean. It runs on every call, even when the local flag is already false.
        boolean result = (boolean)JniController.getInstance().excuteJNIMethod("getWhiteListSwitch",null);
        return SwitchUtils.chatWhiteEnable && result;
    }


    /**
     * 格式化消息
     */
    public static boolean formatMessageEnable(){
        // The native field stores a disable flag, so the feature is on while that field is false.
        return !ECGNativeSwitch.sFormatMessageDisable;
    }


    /**
     * 时间线图片裁切
     * @return
     */
    public static boolean timeLineCropEnable(){
        return !ECGNativeSwitch.sTimeLineCropDisable;
    }

    /**
     * 时间线评论翻译
     * @return
     */
    public static boolean timeLineTranslateEnable(){
        return !ECGNativeSwitch.sTimeLineTranslateDisable;
    }

    /**
     * 时间线评论优化
     * @return
     */
    public static boolean timeLineCommentOptEnable(){
        return !ECGNativeSwitch.sTimeLineCommentOptDisable;
    }

    /**
     * 截屏功能
     */
    public static boolean screenShotEnable(){
        return ECGNativeSwitch.sScreenShotEnable;
    }

    /**
     * 信封消息
     */
    public static  boolean envelopeMessageEnable(){
        return ECGNativeSwitch.sEnvelopeMessageEnable;
    }


    /**
     * 时间线
     * @return
     */
    public static boolean timeLineEnable(){
        return SwitchManager.isEnable("forum_android");
    }


    /**
     * 时间线是否需要审核功能
     * @return
     */
    public static boolean timeLineReviewEnable(){
        return SwitchManager.isEnable("forum_need_review_android");
    }


    /**
     * 时间线日志开关
     */
    public static boolean timeLineLogEnable(){
        return SwitchManager.isEnable("forum_log_android");
    }

    /**
     * 时间线合规过滤开关
     */
    public static boolean timeLineRegulationEnable(){
        return SwitchManager.isEnable("forum_regulation_android");
    }

    /**
     * 自定义websocket
     * @return
     */
    public static boolean customWebSocketEnable(){
        // Either the local flag or the remote "cs_custom_room_socket" switch is enough to turn
        // this on.
        return SwitchUtils.customWebsocketEnable || SwitchManager.isEnable("cs_custom_room_socket");
    }
}

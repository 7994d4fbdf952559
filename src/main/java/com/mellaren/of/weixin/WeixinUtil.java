/*
 * Maps a WeChat response code to the game's share result code and reports it to the game through
 * JNI as a WeChat share.
 */
package com.mellaren.of.weixin;

import com.dalrolio.chatservice.controller.JniController;
import com.mellaren.of.share.ShareManager;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.dalvaria.IF.IF;

/** The old WeChat path (switch h5_native_share_android off): WeChat's answer goes straight to the game. */
public class WeixinUtil {
    public static void onShareResult(BaseResp resp) {
        // A null response reports nothing to the game.
        if (resp == null) {
            return;
        }
        int result;
        // Only success and user cancel are told apart; every other code counts as an error.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = IF.REQUEST_SUCESS;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = IF.REQUEST_CANCEL;
                break;
            default:
                result = IF.REQUEST_ERROR;
                break;
        }
        JniController.getInstance().excuteJNIVoidMethod("notifyShareResult", new Object[] {result, ShareManager.SHARE_WECHAT});
    }
}

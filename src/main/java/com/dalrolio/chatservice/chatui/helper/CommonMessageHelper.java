package com.dalrolio.chatservice.chatui.helper;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChannelManager;

/** The chat's common messages. */
public class CommonMessageHelper {
    private static final String TAG = "CommonMessageHelper";

    /**
     * The game's "send a message" to a player: the one-to-one conversation with that user is
     * started (it then lists among the recent contacts); its conversation screen comes with the
     * new chat UI.
     */
    public static void sendCommonMessage(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ChannelManager.getInstance().getChannel(ChannelManager.CHANNEL_TYPE_USER, userId);
        SDKLog.d(TAG, "conversation with " + userId);
    }
}

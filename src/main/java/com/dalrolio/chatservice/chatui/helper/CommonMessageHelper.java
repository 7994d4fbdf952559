package com.dalrolio.chatservice.chatui.helper;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.MsgItem;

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

    /** A game share: a card that opens a place in the game. */
    public static boolean isGameShare(MsgItem item) {
        return item != null && item.isGameShareMessage();
    }

    /** A common (server-formatted) message sent as a horn, shown in the horn banner. */
    public static boolean isCommonHorn(MsgItem item) {
        return item != null && item.isHornMessage() && item.attachmentId != null && item.attachmentId.startsWith("{");
    }
}

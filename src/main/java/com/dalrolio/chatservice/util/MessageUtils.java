package com.dalrolio.chatservice.util;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.net.WebSocketManager;

/** Message rules shared by the chat screens. */
public class MessageUtils {
    /** @-mentions are kept in rooms: country, alliance, battle, groups, random rooms. */
    public static boolean isSupportAtMessage(int channelType) {
        return channelType == 0 || channelType == 1 || channelType == 7 || channelType == 3 || channelType == 11
                || ChannelUtils.isRandomChat(channelType);
    }

    /** The chat server's room of a channel: the fixed rooms by type, a group by its own id. */
    public static String getMessageRoomId(ChatChannel channel) {
        if (channel == null) return null;
        String roomId = WebSocketManager.getInstance().getRoomId(channel.channelType);
        return roomId != null ? roomId : channel.channelID;
    }

    /** The kind of file a message carries, by post: 1 voice, 0 none. */
    public static int getMessageType(int post) {
        return post == MsgItem.POST_VOICE ? 1 : 0;
    }
}

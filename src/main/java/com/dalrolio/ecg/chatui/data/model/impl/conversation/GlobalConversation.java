package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.net.WebSocketManager;

/** The global random room's conversation (type 6). */
public class GlobalConversation extends RandomRoomConversation {
    public GlobalConversation(ChatChannel channel) {
        super(channel);
    }

    /** The chat server has given the player a global room. */
    public static boolean hasConversation() {
        return getConversationId() != null;
    }

    /** The global room's id at the chat server, or null before one was found. */
    public static String getConversationId() {
        return WebSocketManager.globalRandomRoomId;
    }

    @Override
    public int getType() {
        return 6;
    }
}

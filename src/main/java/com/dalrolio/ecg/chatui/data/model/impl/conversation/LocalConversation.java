package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.net.WebSocketManager;

/** The local random room's conversation (type 5). */
public class LocalConversation extends RandomRoomConversation {
    public LocalConversation(ChatChannel channel) {
        super(channel);
    }

    /** The chat server has given the player a local room. */
    public static boolean hasConversation() {
        return getConversationId() != null;
    }

    /** The local room's id at the chat server, or null before one was found. */
    public static String getConversationId() {
        return WebSocketManager.localRandomRoomId;
    }

    @Override
    public int getType() {
        return 5;
    }
}

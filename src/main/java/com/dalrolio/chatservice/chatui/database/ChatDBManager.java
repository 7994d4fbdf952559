package com.dalrolio.chatservice.chatui.database;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.db.DBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chat list's view of the chat database: which channels hold an unread message mentioning the player. */
public class ChatDBManager {
    public static boolean hasUnreadAtMessage(ChatChannel channel) {
        return channel != null && DBManager.getInstance().hasUnreadAt(channel.getChatTable());
    }

    /** The state by channel id, for each channel given. */
    public static Map<String, Boolean> queryUnreadAtMessageState(List<ChatChannel> channels) {
        Map<String, Boolean> states = new HashMap<String, Boolean>();
        if (channels != null) {
            for (ChatChannel channel : channels) {
                if (channel != null && channel.channelID != null) {
                    states.put(channel.channelID, hasUnreadAtMessage(channel));
                }
            }
        }
        return states;
    }
}

package com.dalrolio.chatservice.chatui.helper;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.UserManager;

/** Conversations with users the player has blocked. */
public class BlockHelper {

    /** A one-to-one conversation whose other user (the channel id) is blocked. */
    public static boolean isBlock(ChatChannel channel) {
        return channel.channelType == ChannelManager.CHANNEL_TYPE_USER
                && UserManager.getInstance().getBlockList().contains(channel.channelID);
    }
}

/*
 * Tells whether a channel is a one-to-one chat whose partner uid, taken from the channel id by
 * ChannelManager, is in the player's block list. Null channels and other channel types count as
 * not blocked.
 */
package com.dalrolio.chatservice.chatui.helper;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.UserManager;

/** Conversations with players the player shielded. */
public class BlockHelper {
    public static boolean isBlock(ChatChannel channel) {
        if (channel == null || !channel.isUserChatChannel()) return false;
        String uid = ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID);
        return UserManager.getInstance().getBlockList().contains(uid);
    }
}

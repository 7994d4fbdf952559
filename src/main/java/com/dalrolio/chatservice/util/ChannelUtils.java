/*
 * Builds the game's recent-contacts JSON from the message channels and tells the random-chat
 * channel types apart. Channels are ordered by the createTime of their last message, newest first.
 * A channel without messages counts as time 0, so it sorts last.
 */
package com.dalrolio.chatservice.util;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChannelUtils {
    private static final String TAG = "ChannelUtils";

    /**
     * The game's recent contacts: the conversations, newest message first (those without a
     * message last), at most maxCount, as a JSON array of {channelType, channelId, name, msg,
     * time}; name is the user's for one-to-one chats.
     */
    public static String getRecentContactListData(int maxCount) {
        List<ChatChannel> channels = ChannelManager.getInstance().getAllMessageChannel();
        Collections.sort(channels, new Comparator<ChatChannel>() {
            @Override
            public int compare(ChatChannel lhs, ChatChannel rhs) {
                // The arguments are swapped, rhs before lhs, to sort in descending order;
                // Integer.compare avoids the overflow that a subtraction could hit.
                return Integer.compare(latestTime(rhs), latestTime(lhs));
            }
        });
        JSONArray contacts = new JSONArray();
        try {
            for (ChatChannel channel : channels) {
                // The check comes before adding, so a maxCount of 0 or less yields "[]".
                if (contacts.length() >= maxCount) {
                    break;
                }
                JSONObject contact = new JSONObject().put("channelType", channel.channelType).put("channelId", channel.channelID);
                // Only one-to-one chats get a name; an unknown user or any other channel type
                // gives "".
                UserInfo user = channel.channelType == ChannelManager.CHANNEL_TYPE_USER ? UserManager.getInstance().getUser(channel.channelID) : null;
                contact.put("name", user != null ? user.userName : "");
                // The last element of msgList is taken as the latest message, the same one
                // latestTime reads.
                MsgItem last = channel.msgList.isEmpty() ? null : channel.msgList.get(channel.msgList.size() - 1);
                contact.put("msg", last != null ? last.msg : "").put("time", latestTime(channel));
                contacts.put(contact);
            }
        } catch (JSONException e) {
            SDKLog.e(TAG, "getRecentContactListData", e);
        }
        return contacts.toString();
    }

    private static int latestTime(ChatChannel channel) {
        // Example: a channel whose last message has createTime 500 sorts before one whose last has
        // 300, and an empty channel gives 0.
        return channel.msgList.isEmpty() ? 0 : channel.msgList.get(channel.msgList.size() - 1).createTime;
    }

    /** The random rooms: the global (12) and the local (13) one. */
    public static boolean isRandomChat(int channelType) {
        return channelType == 12 || channelType == 13;
    }
}

package com.dalrolio.chatservice.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's channels: the kingdom (country) channel, the alliance channel and the conversations
 * (one-to-one chats and groups) by channel id.
 */
public class ChannelManager {
    public static final int CHANNEL_TYPE_COUNTRY = 0;
    public static final int CHANNEL_TYPE_ALLIANCE = 1;
    public static final int CHANNEL_TYPE_USER = 2;
    public static final int CHANNEL_TYPE_ALLIANCE_SYS = 8;
    public static final int CHANNEL_TYPE_COUNTRY_SYS = 10;

    private static final ChannelManager instance = new ChannelManager();

    public ChatChannel countryChannel = new ChatChannel(CHANNEL_TYPE_COUNTRY, "country");
    public ChatChannel allianceChannel = new ChatChannel(CHANNEL_TYPE_ALLIANCE, "alliance");
    private final Map<String, ChatChannel> messageChannels = new LinkedHashMap<String, ChatChannel>();

    public static ChannelManager getInstance() {
        return instance;
    }

    public ChatChannel getCountryChannel() {
        return countryChannel;
    }

    public ChatChannel getAllianceChannel() {
        return allianceChannel;
    }

    /** The kingdom's and the alliance's system messages. */
    public ChatChannel getCountrySysChannel() {
        return getChannel(CHANNEL_TYPE_COUNTRY_SYS, "country_sys");
    }

    public ChatChannel getAllianceSysChannel() {
        return getChannel(CHANNEL_TYPE_ALLIANCE_SYS, "alliance_sys");
    }

    /** The one-to-one conversations: "mod" those with a moderator (id ending in @mod), "message" the others. */
    public synchronized List<ChatChannel> getAllMsgChannelById(String kind) {
        List<ChatChannel> channels = new ArrayList<ChatChannel>();
        for (ChatChannel channel : messageChannels.values()) {
            boolean mod = channel.channelID != null && channel.channelID.endsWith("@mod");
            if (channel.channelType == CHANNEL_TYPE_USER && mod == "mod".equals(kind)) channels.add(channel);
        }
        return channels;
    }

    /** The channel of this type and id; a conversation is created on first use. */
    public synchronized ChatChannel getChannel(int channelType, String channelId) {
        if (channelType == CHANNEL_TYPE_COUNTRY) return countryChannel;
        if (channelType == CHANNEL_TYPE_ALLIANCE) return allianceChannel;
        String key = channelType + ":" + channelId;
        ChatChannel channel = messageChannels.get(key);
        if (channel == null) {
            channel = new ChatChannel(channelType, channelId);
            messageChannels.put(key, channel);
        }
        return channel;
    }

    /** The conversations, in the order they were first used. */
    public synchronized List<ChatChannel> getAllMessageChannel() {
        return new ArrayList<ChatChannel>(messageChannels.values());
    }
}

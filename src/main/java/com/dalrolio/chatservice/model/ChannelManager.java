package com.dalrolio.chatservice.model;

/** The chat's channels: the kingdom (country) channel and the alliance channel. */
public class ChannelManager {
    public static final int CHANNEL_TYPE_COUNTRY = 0;
    public static final int CHANNEL_TYPE_ALLIANCE = 1;

    private static final ChannelManager instance = new ChannelManager();

    public ChatChannel countryChannel = new ChatChannel(CHANNEL_TYPE_COUNTRY, "country");
    public ChatChannel allianceChannel = new ChatChannel(CHANNEL_TYPE_ALLIANCE, "alliance");

    public static ChannelManager getInstance() {
        return instance;
    }

    public ChatChannel getCountryChannel() {
        return countryChannel;
    }

    public ChatChannel getAllianceChannel() {
        return allianceChannel;
    }
}

package com.dalrolio.chatservice.model.db;

/** Which channel's messages a chat DB call reads or writes. */
public class ChatTable {
    public final int channelType;
    public final String channelID;

    public ChatTable(int channelType, String channelID) {
        this.channelType = channelType;
        this.channelID = channelID;
    }
}

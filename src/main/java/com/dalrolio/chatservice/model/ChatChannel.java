package com.dalrolio.chatservice.model;

import com.dalrolio.chatservice.model.db.ChatTable;
import com.dalrolio.chatservice.model.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat channel: its messages, the messages still being sent, and what the list shows. The
 * lists are changed on the main thread only.
 */
public class ChatChannel {
    /** Messages closer than this (seconds) to the one before share its time header. */
    private static final int TIME_HEADER_GAP = 5 * 60;
    /** Older messages read from the chat DB at a time. */
    private static final int LOAD_COUNT = 20;

    /** 0 kingdom/country, 1 alliance. */
    public int channelType;
    public String channelID;
    /** The channel's messages, oldest first. */
    public List<MsgItem> msgList = new ArrayList<MsgItem>();
    /** The player's messages not yet confirmed; shown after msgList. */
    public List<MsgItem> sendingMsgList = new ArrayList<MsgItem>();
    /** No older messages to load. */
    public boolean noMoreDataFlag;
    public boolean initLoaded;

    /** A copy of msgList and sendingMsgList, so the list changes only on refreshRenderData. */
    private final List<MsgItem> renderList = new ArrayList<MsgItem>();
    private final List<Integer> timeNeedShowMsgIndex = new ArrayList<Integer>();

    public ChatChannel(int channelType, String channelID) {
        this.channelType = channelType;
        this.channelID = channelID;
    }

    /** This channel's messages in the chat DB. */
    public ChatTable getChatTable() {
        return new ChatTable(channelType, channelID);
    }

    public boolean hasInitLoaded() {
        return initLoaded;
    }

    /** Puts the next older messages from the chat DB in front of msgList. */
    public void loadMoreMsg() {
        int minCreateTime = msgList.isEmpty() ? Integer.MAX_VALUE : msgList.get(0).createTime;
        List<MsgItem> older = DBManager.getInstance().getMsgsByTime(getChatTable(), minCreateTime, LOAD_COUNT);
        for (MsgItem item : older) item.chatChannel = this;
        msgList.addAll(0, older);
        noMoreDataFlag = older.size() < LOAD_COUNT;
        initLoaded = true;
    }

    public boolean isCountryChannel() {
        return channelType == ChannelManager.CHANNEL_TYPE_COUNTRY;
    }

    public boolean isAllianceChannel() {
        return channelType == ChannelManager.CHANNEL_TYPE_ALLIANCE;
    }

    /** Rebuilds what the list shows from msgList and sendingMsgList. */
    public void refreshRenderData() {
        renderList.clear();
        renderList.addAll(msgList);
        renderList.addAll(sendingMsgList);
    }

    public List<MsgItem> getRenderList() {
        return renderList;
    }

    /**
     * Recomputes and returns the indexes in msgList whose message gets a time header: the first
     * one, and each one more than TIME_HEADER_GAP after the message before it.
     */
    public List<Integer> getTimeNeedShowMsgIndex() {
        timeNeedShowMsgIndex.clear();
        for (int i = 0; i < msgList.size(); i++) {
            if (i == 0 || msgList.get(i).createTime - msgList.get(i - 1).createTime > TIME_HEADER_GAP) {
                timeNeedShowMsgIndex.add(i);
            }
        }
        return timeNeedShowMsgIndex;
    }

    /** Whether the message at this index of the render list gets a time header. */
    public boolean isTimeNeedShow(int index) {
        return timeNeedShowMsgIndex.contains(index);
    }
}

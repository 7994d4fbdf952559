package com.dalrolio.chatservice.model;

import android.graphics.Bitmap;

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

    /**
     * 0 kingdom/country, 1 alliance, 2 one-to-one (mail), 3 group, 6 custom, 7 battle, 8 alliance
     * system, 10 country system, 11 cross-server group, 12 global room, 13 local room.
     */
    public int channelType;
    public String channelID;
    /** The channel's messages, oldest first. */
    public List<MsgItem> msgList = new ArrayList<MsgItem>();
    /** The player's messages not yet confirmed; shown after msgList. */
    public List<MsgItem> sendingMsgList = new ArrayList<MsgItem>();
    /** No older messages to load. */
    public boolean noMoreDataFlag;
    public boolean initLoaded;
    /** A group's members (uids) and name; how it was created (3: from a room). */
    public List<String> memberUidArray = new ArrayList<String>();
    public String nameText;
    public int createScenes;
    /** The unsent text the player left in the input, and when (milliseconds). */
    public String draft;
    public List<InputAtContent> draftAtList = new ArrayList<InputAtContent>();
    public long draftTime;
    /** Messages of others received since the player last read the channel. */
    public int unreadCount;
    /** What the conversation list shows for it: its picture, the user it stands for, its newest message. */
    public Bitmap chatRoomBitmap;
    public UserInfo channelShowUserInfo;
    public MsgItem showItem;

    /** A copy of msgList and sendingMsgList, so the list changes only on refreshRenderData. */
    private final List<MsgItem> renderList = new ArrayList<MsgItem>();
    private final List<Integer> timeNeedShowMsgIndex = new ArrayList<Integer>();

    public ChatChannel(int channelType, String channelID) {
        this.channelType = channelType;
        this.channelID = channelID;
    }

    public boolean isCountryChannel() {
        return channelType == ChannelManager.CHANNEL_TYPE_COUNTRY;
    }

    public boolean isAllianceChannel() {
        return channelType == ChannelManager.CHANNEL_TYPE_ALLIANCE;
    }

    public boolean isUserChatChannel() {
        return channelType == ChannelManager.CHANNEL_TYPE_USER;
    }

    /** One-to-one chats with a moderator, a drifting bottle or a player nearby carry these id suffixes. */
    public boolean isModChannel() {
        return isUserChatChannel() && channelID != null && channelID.endsWith("@mod");
    }

    public boolean isDriftingBottleChannel() {
        return isUserChatChannel() && channelID != null && channelID.endsWith("@driftingbottle");
    }

    public boolean isNearbyChannel() {
        return isUserChatChannel() && channelID != null && channelID.endsWith("@nearby");
    }

    public ChatTable getChatTable() {
        return new ChatTable(channelType, channelID);
    }

    public boolean hasInitLoaded() {
        return initLoaded;
    }

    public boolean hasMessage() {
        return !msgList.isEmpty() || !sendingMsgList.isEmpty();
    }

    public boolean hasMsgItemInDB() {
        return !DBManager.getInstance().getMsgsByTime(getChatTable(), Integer.MAX_VALUE, 1).isEmpty();
    }

    /** The oldest loaded message's time (seconds); with none loaded, now. */
    public int getMinCreateTime() {
        int min = msgList.isEmpty() ? TimeManager.getInstance().getCurrentTime() + 1 : Integer.MAX_VALUE;
        for (MsgItem item : msgList) {
            min = Math.min(min, item.createTime);
        }
        return min;
    }

    /** The first load: the newest stored messages. */
    public void loadMoreMsg() {
        ChannelManager.getInstance().loadMoreMsgFromDB(this, -1, -1, getMinCreateTime(), false);
    }

    /** A message of the player's being sent (kept in sendingMsgList): it belongs here and shows at once. */
    public void addDummyMsg(MsgItem item) {
        item.chatChannel = this;
        refreshRenderData();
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

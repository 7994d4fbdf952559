package com.dalrolio.chatservice.model;

import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.chatservice.model.db.DBManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's channels: the kingdom (country) channel, the alliance channel, the battle and system
 * channels, and the conversations (one-to-one chats and groups) by channel id.
 */
public class ChannelManager {
    public static final int CHANNEL_TYPE_COUNTRY = 0;
    public static final int CHANNEL_TYPE_ALLIANCE = 1;
    public static final int CHANNEL_TYPE_USER = 2;
    public static final int CHANNEL_TYPE_GROUP = 3;
    public static final int CHANNEL_TYPE_BATTLE = 7;
    public static final int CHANNEL_TYPE_ALLIANCE_SYS = 8;
    public static final int CHANNEL_TYPE_COUNTRY_SYS = 10;
    public static final int CHANNEL_TYPE_CROSS_GROUP = 11;
    /** How many stored messages one load brings. */
    private static final int LOAD_COUNT = 20;

    private static final ChannelManager instance = new ChannelManager();

    public ChatChannel countryChannel = new ChatChannel(CHANNEL_TYPE_COUNTRY, "country");
    public ChatChannel allianceChannel = new ChatChannel(CHANNEL_TYPE_ALLIANCE, "alliance");
    private final ChatChannel battleFieldChannel = new ChatChannel(CHANNEL_TYPE_BATTLE, "battle");
    private final ChatChannel countrySysChannel = new ChatChannel(CHANNEL_TYPE_COUNTRY_SYS, "country_system");
    private final ChatChannel allianceSysChannel = new ChatChannel(CHANNEL_TYPE_ALLIANCE_SYS, "alliance_system");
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

    public ChatChannel getBattleFieldChannel() {
        return battleFieldChannel;
    }

    public ChatChannel getCountrySysChannel() {
        return countrySysChannel;
    }

    public ChatChannel getAllianceSysChannel() {
        return allianceSysChannel;
    }

    /** The one channel of a type that has a single channel (country, alliance, battle, systems), else null. */
    public ChatChannel getChannel(int channelType) {
        switch (channelType) {
            case CHANNEL_TYPE_COUNTRY:
                return countryChannel;
            case CHANNEL_TYPE_ALLIANCE:
                return allianceChannel;
            case CHANNEL_TYPE_BATTLE:
                return battleFieldChannel;
            case CHANNEL_TYPE_ALLIANCE_SYS:
                return allianceSysChannel;
            case CHANNEL_TYPE_COUNTRY_SYS:
                return countrySysChannel;
            default:
                return null;
        }
    }

    /** The channel of this type and id; a conversation is created on first use. */
    public synchronized ChatChannel getChannel(int channelType, String channelId) {
        ChatChannel single = getChannel(channelType);
        if (single != null) return single;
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

    /** "mod": the one-to-one chats with moderators; "message": the other conversations. */
    public synchronized List<ChatChannel> getAllMsgChannelById(String kind) {
        boolean mod = "mod".equals(kind);
        List<ChatChannel> channels = new ArrayList<ChatChannel>();
        for (ChatChannel channel : messageChannels.values()) {
            if (channel.isModChannel() == mod) channels.add(channel);
        }
        return channels;
    }

    /** The user id of a one-to-one chat's channel id, without its @mod, @driftingbottle or @nearby suffix. */
    public String getActualUidFromChannelId(String channelId) {
        if (channelId == null) return "";
        int at = channelId.indexOf('@');
        return at < 0 ? channelId : channelId.substring(0, at);
    }

    public synchronized void deleteChannel(ChatChannel channel) {
        if (channel == null) return;
        messageChannels.remove(channel.channelType + ":" + channel.channelID);
        channel.msgList.clear();
        channel.sendingMsgList.clear();
        channel.refreshRenderData();
        DBManager.getInstance().deleteChannel(channel.getChatTable());
    }

    /**
     * Loads up to LOAD_COUNT stored messages older than minCreateTime in front of the channel's
     * messages; with notify, the chat screens hear of it.
     */
    public void loadMoreMsgFromDB(ChatChannel channel, int start, int end, int minCreateTime, boolean notify) {
        if (channel == null) return;
        channel.initLoaded = true;
        List<MsgItem> items = DBManager.getInstance().getMsgsByTime(channel.getChatTable(), minCreateTime, LOAD_COUNT);
        channel.noMoreDataFlag = items.size() < LOAD_COUNT;
        List<MsgItem> older = new ArrayList<MsgItem>();
        for (MsgItem item : items) {
            if (find(channel.msgList, item) == null) {
                item.chatChannel = channel;
                older.add(item);
            }
        }
        channel.msgList.addAll(0, older);
        channel.refreshRenderData();
        if (notify) {
            MessageWrapper.getInstance().onLoadMore(channel);
        }
    }

    /**
     * Messages that came from the chat server: stored, added to the channel (the server's copy of
     * one of the player's messages takes the place of the one being sent) unless the language
     * filter masks them, and handed to the chat screens. Live messages (not history) of others
     * count as unread.
     */
    public void receiveMessages(ChatChannel channel, List<MsgItem> items, boolean live) {
        if (!channel.initLoaded) {
            channel.loadMoreMsg();
        }
        List<MsgItem> added = new ArrayList<MsgItem>();
        for (MsgItem item : items) {
            item.chatChannel = channel;
            item.channelType = channel.channelType;
            MsgItem sending = find(channel.sendingMsgList, item);
            if (sending != null) channel.sendingMsgList.remove(sending);
            MsgItem known = find(channel.msgList, item);
            if (known != null) channel.msgList.remove(known);
            added.add(item);
            if (MaskWordManager.isMaskWord(item)) continue;
            channel.msgList.add(item);
            if (live && known == null && !item.isSelfMsg()) channel.unreadCount++;
        }
        DBManager.getInstance().insertMessages(added.toArray(new MsgItem[0]), channel.getChatTable());
        for (MsgItem item : added) {
            if (!item.isSelfMsg() && mentions(item, UserManager.getInstance().getCurrentUserId())) {
                DBManager.getInstance().setUnreadAt(item, channel.getChatTable(), true);
            }
        }
        channel.refreshRenderData();
        MessageWrapper.getInstance().onReceive(channel);
    }

    private static boolean mentions(MsgItem item, String uid) {
        if (item.inputAtList == null) return false;
        for (InputAtContent at : item.inputAtList) {
            if (uid.equals(at.getUid())) return true;
        }
        return false;
    }

    /** The same message: same sender, send time and text (as MessageHelper compares them). */
    private static MsgItem find(List<MsgItem> list, MsgItem item) {
        for (MsgItem known : list) {
            if (known.sendLocalTime == item.sendLocalTime && known.uid != null && known.uid.equals(item.uid)
                    && String.valueOf(known.msg).equals(String.valueOf(item.msg))) {
                return known;
            }
        }
        return null;
    }

    /** The red packages others sent in the country and alliance channels that the player has not opened, by id. */
    public Map<String, MsgItem> getUnHandleRedPackageMap() {
        Map<String, MsgItem> map = new LinkedHashMap<String, MsgItem>();
        for (ChatChannel channel : new ChatChannel[]{countryChannel, allianceChannel}) {
            for (MsgItem item : new ArrayList<MsgItem>(channel.msgList)) {
                if (item.isRedPackageMessage() && !item.isSelfMsg() && item.attachmentId != null
                        && item.messageState == MsgItem.RED_PACKAGE_UNHANDLED) {
                    map.put(item.attachmentId, item);
                }
            }
        }
        return map;
    }
}

/*
 * Turns chat-service channels into conversation objects for the chat UI and reports changes
 * through two RxJava subjects. The query methods build their lists or single conversations right
 * away on the calling thread, then wrap the result in a Single or Observable. The builders take
 * channels from ChannelManager, start the first load of any channel that has not loaded yet, and
 * work out each hasMore flag with database lookups. As a MessageListener, registered in init and
 * removed in destroy, it turns receive, load-more, send and delete callbacks into conversation ids
 * on the chat subject and horn messages on the scroll subject.
 */
package com.dalrolio.ecg.chatui.data.api.impl;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.database.ChatDBManager;
import com.dalrolio.chatservice.chatui.helper.BlockHelper;
import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.helper.LastMessageHelper;
import com.dalrolio.chatservice.chatui.listener.MessageListener;
import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.ecg.chatui.data.api.BaseApi;
import com.dalrolio.ecg.chatui.data.api.ConversationApi;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.AllianceConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.AllianceSystemConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.BaseConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.BattleConversion;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.ConversationList;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.CountryConversion;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.CountrySystemConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.GlobalConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.LocalConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.SystemConversation;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConversationApiImpl implements ConversationApi, MessageListener
{
    private static final String TAG = "ConversationApiImpl";
    /**
     * Emits conversation ids so subscribers can refresh one conversation. A PublishSubject does
     * not replay, so a subscriber only sees ids emitted after it subscribes.
     */
    private Subject<String> mSubject = PublishSubject.create();
    /**
     * Emits MsgItem objects for scrolling text, fed by onScrollText and by horn messages found in
     * notifyMessageSend.
     */
    private Subject<Object> mScrollSubject = PublishSubject.create();

    @Override
    public void init()
    {
        // Until this registration runs, no listener callback reaches this object and neither
        // subject emits anything.
        MessageWrapper.getInstance().registerMessageListener(this);
    }

    @Override
    public void destroy()
    {
        // Undoes the registration in init. Leaving it out keeps this instance receiving callbacks
        // after the UI is gone.
        MessageWrapper.getInstance().removeMessageListener(this);
    }

    @Override
    public Subject getChatSubject()
    {
        return mSubject;
    }

    @Override
    public Subject getScrollSubject()
    {
        return mScrollSubject;
    }

    @Override
    public void enterConversation(String conversationId, int type) {
        enterConversationImpl(conversationId, type);
    }

    @Override
    public void exitConversation(String conversationId, int type) {

    }

    @Override
    public boolean hasBattleConversation() {
        return ChatServiceController.getInstance().needShowBattleFieldChannel();
    }

    @Override
    public boolean hasAllianceConversation() {
        // An alliance counts only when a current user exists and its allianceId is non-empty. A
        // null user gives false.
        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        if(currentUser != null) {
            return !TextUtils.isEmpty(currentUser.allianceId);
        }
        return false;
    }

    @Override
    public Single<IConversationList> querySingleConversationList() {
        // Single.just takes a value that is already built, so the list and its database queries
        // run when this method is called, not when someone subscribes. The same holds for every
        // query method below.
        return Single.just(getConversationList());
    }

    @Override
    public Observable<IConversationList> queryConversationList() {
        return Observable.just(getConversationList());
    }

    @Override
    public Single<IConversationList> querySingleBlockConversationList() {
        return Single.just(getBlockConversationList());
    }

    @Override
    public Observable<IConversationList> queryBlockConversationList() {
        return Observable.just(getBlockConversationList());
    }

    @Override
    public Single<IConversationList> querySingleModConversationList() {
        return Single.just(getModConversationList());
    }

    @Override
    public Observable<IConversationList> queryModConversationList() {
        return Observable.just(getModConversationList());
    }

    @Override
    public Single<IConversationList> querySingleCustomConversationList() {
        return Single.just(getCustomConversationList());
    }

    @Override
    public Observable<IConversationList> queryCustomConversationList() {
        return Observable.just(getCustomConversationList());
    }

    @Override
    public Single<IConversation> querySingleConversation(String conversationId, int type) {
        // getConversation runs before BaseApi.single sees its result, and it can return null, for
        // example when the alliance system channel is missing.
        return BaseApi.single(getConversation(conversationId, type));
    }

    @Override
    public Observable<IConversation> queryConversation(String conversationId, int type) {
        return BaseApi.observable(getConversation(conversationId, type));
    }

    @Override
    public Single<Boolean> querySingleMoreMessage(String conversationId, int type) {
        // Starting the query triggers the database load in getMoreMessageImpl at once, as a side
        // effect of building the Single.
        return Single.just(getMoreMessage(conversationId, type));
    }

    @Override
    public Observable<Boolean> queryMoreMessage(String conversationId, int type) {
        return Observable.just(getMoreMessage(conversationId, type));
    }


    @Override
    public void onMessageSend(ChatChannel channel, MsgItem msg)
    {
        notifyMessageSend(channel, msg);
    }

    @Override
    public void onScrollText(MsgItem msg) {
        notifyScrollText(msg);
    }

    @Override
    public void onReceive(ChatChannel channel)
    {
        notifyConversation(channel);
    }

    @Override
    public void onLoadMore(ChatChannel channel)
    {
        notifyConversation(channel);
    }

    @Override
    public void onMessageDelete(String channelId, int channelType)
    {
        if(mSubject != null)
        {
            // Unlike notifyConversation, this emits the raw channelId without passing it through
            // WrapUtils.wrapConversationId.
            mSubject.onNext(channelId);
        }
    }

    private IConversationList getConversationList()
    {
        SDKLog.d(TAG, "getConversationList ");
        List<IConversation> conversationList = new ArrayList<>();
        // The system conversation joins the country-system and alliance-system conversations. The
        // alliance part may be null.
        conversationList.add(getSystemConversation());
        conversationList.add(getCountryConversation());
        if(hasBattleConversation()) {
            conversationList.add(getBattleConversation());
        }
        if(hasAllianceConversation()) {
            IConversation allianceConversation = getAllianceConversation();
            if(allianceConversation != null) {
                conversationList.add(allianceConversation);
            }
        }
        if(GlobalConversation.hasConversation()) {
            conversationList.add(getGlobalConversation());
        }
        if(LocalConversation.hasConversation()) {
            conversationList.add(getLocalConversation());
        }
        conversationList.addAll(getMessageConversation());
        return new ConversationList(conversationList);
    }

    /**
     * Mod conversations are appended after the message conversations.
     */
    private IConversationList getCustomConversationList() {
        // msgChannels is used only to size the list. getMessageConversation fetches the "message"
        // channels again.
        SDKLog.d(TAG, "getCustomConversationList ");
        List<ChatChannel> msgChannels = getAllMsgChannels("message");
        List<IConversation> conversationList = new ArrayList<>(msgChannels.size() + 4);
        IConversation conversation;
        // Unlike getConversationList, this starts with the separate country-system and
        // alliance-system entries and leaves out the country and battle chats. Mod channels come
        // last.
        conversation = getCountrySystemConversation();
        conversationList.add(conversation);
        if(hasAllianceConversation()) {
            conversation = getAllianceSystemConversation();
            if(conversation != null) {
                conversationList.add(conversation);
            }
        }
        if(GlobalConversation.hasConversation()) {
            conversationList.add(getGlobalConversation());
        }
        if(LocalConversation.hasConversation()) {
            conversationList.add(getLocalConversation());
        }
        conversationList.addAll(getMessageConversation());
        conversationList.addAll(getModConversations());
        return new ConversationList(conversationList);
    }

    private List<IConversation> getMessageConversation() {
        // Builds one Conversation per distinct channel that has messages. At-mention state for all
        // channels comes from a single batched query, not one query per channel.
        SDKLog.d(TAG, "getMessageConversation ");
        List<ChatChannel> msgChannels = getAllMsgChannels("message");
        List<IConversation> conversations = new ArrayList<>(msgChannels.size());
        Conversation conversation;
        boolean hasMore;
        boolean hasAtMessage;
        Map<String, Boolean> channelAtMessageState = ChatDBManager.queryUnreadAtMessageState(msgChannels);
        Set<String> filterChannelIds = new HashSet<>(msgChannels.size());
        for (ChatChannel channel : msgChannels) {
            // Null channels and channels without messages are skipped, so empty private chats
            // never show in the list.
            if(channel == null || !channel.hasMessage()) {
                continue;
            }
            String channelId = channel.channelID;
            // Keeps the first channel for each id. If two channels both have id "a", only the
            // first becomes a conversation. Channels with an empty id are dropped.
            if(!TextUtils.isEmpty(channelId) && !filterChannelIds.contains(channelId)) {
                filterChannelIds.add(channelId);
                hasMore = hasMoreMessage(channel);
                // A channel missing from the batched map counts as having no unread mention.
                hasAtMessage = channelAtMessageState.containsKey(channelId) ? channelAtMessageState.get(channelId) : false;

                SDKLog.d(TAG, "channelId: " + channelId + ", hasMore: " + hasMore + ", hasAtMessage:" + hasAtMessage);
                conversation = new Conversation(channel, hasMore, hasAtMessage);
                conversations.add(conversation);
            }
        }
        return conversations;
    }

    private IConversationList getBlockConversationList() {
        // Lists blocked message channels. There is no hasMessage check or id de-duplication here,
        // so blocked channels without messages are included too.
        SDKLog.d(TAG, "getBlockConversationList ");
        List<ChatChannel> msgChannels = getAllMsgChannels("message");
        List<IConversation> conversations = new ArrayList<>(msgChannels.size());
        Conversation conversation;
        for (ChatChannel channel : msgChannels) {
            if(BlockHelper.isBlock(channel)) {
                conversation = new Conversation(channel);
                conversations.add(conversation);
            }
        }
        return new ConversationList(conversations);
    }

    private List<IConversation> getModConversations() {
        // Mod channels come from the "mod" category. Unlike message conversations, they are not
        // filtered by hasMessage and not de-duplicated.
        SDKLog.d(TAG, "getModConversations ");
        List<ChatChannel> modChannels = getAllMsgChannels("mod");
        List<IConversation> conversations = new ArrayList<>(modChannels.size());
        Conversation conversation;
        for (ChatChannel channel : modChannels) {
            if(channel != null) {
                conversation = new Conversation(channel);
                conversations.add(conversation);
            }
        }
        return conversations;
    }

    private IConversationList getModConversationList() {
        List<IConversation> modConversations = getModConversations();
        return new ConversationList(modConversations);
    }

    private IConversation getSystemConversation()
    {
        IConversation countrySystemConversation = getCountrySystemConversation();
        IConversation allianceSystemConversation = getAllianceSystemConversation();
        return new SystemConversation(countrySystemConversation, allianceSystemConversation);
    }

    private IConversation getCountrySystemConversation() {

        // Type 0 sends the lookup to the system branch of getChatChannel. The channel may be null;
        // hasMoreMessage then gives false, and the null is passed to CountrySystemConversation.
        ChatChannel channel = getChatChannel("country_system_conversation_id", 0);
        boolean hasMore = hasMoreMessage(channel);
        return new CountrySystemConversation(channel, hasMore);
    }

    private IConversation getAllianceSystemConversation() {
        // Returns null when there is no alliance-system channel. getCustomConversationList checks
        // for that, while getSystemConversation passes the null on.
        ChatChannel channel = getChatChannel("alliance_system_conversation_id", 0);
        if(channel == null) {
            return null;
        }
        boolean hasMore = hasMoreMessage(channel);
        return new AllianceSystemConversation(channel, hasMore);
    }

    private IConversation getBattleConversation()
    {
        ChatChannel channel = ChannelManager.getInstance().getBattleFieldChannel();
        boolean hasMore = hasMoreMessage(channel);
        boolean hasAtMessage = ChatDBManager.hasUnreadAtMessage(channel);
        return new BattleConversion(channel, hasMore, hasAtMessage);
    }

    private IConversation getCountryConversation()
    {
        ChatChannel channel = ChannelManager.getInstance().countryChannel;
        boolean hasMore = hasMoreMessage(channel);
        boolean hasAtMessage = ChatDBManager.hasUnreadAtMessage(channel);
        return new CountryConversion(channel, hasMore, hasAtMessage);
    }

    private IConversation getAllianceConversation() {
        ChatChannel channel = ChannelManager.getInstance().allianceChannel;
        if(channel == null) {
            return null;
        }
        boolean hasMore = hasMoreMessage(channel);
        boolean hasAtMessage = ChatDBManager.hasUnreadAtMessage(channel);
        return new AllianceConversation(channel, hasMore, hasAtMessage);
    }

    private IConversation getGlobalConversation() {
        // Looked up directly in ChannelManager instead of through getChatChannel, so no first load
        // is started for this channel.
        ChatChannel channel = ChannelManager.getInstance().getChannel(12, GlobalConversation.getConversationId());
        return new GlobalConversation(channel);
    }

    private IConversation getLocalConversation() {
        ChatChannel channel = ChannelManager.getInstance().getChannel(13, LocalConversation.getConversationId());
        return new LocalConversation(channel);
    }

    private IConversation getConversation(String conversationId, int type) {
        // Fixed ids are handled first, whatever the type. For example, ("global_conversation_id",
        // 7) returns the global conversation and ignores 7.
        if("system_conversation_id".equals(conversationId)) {
            return getSystemConversation();
        } else if("global_conversation_id".equals(conversationId)) {
            return getGlobalConversation();
        } else if("local_conversation_id".equals(conversationId)) {
            return getLocalConversation();
        } else if("country_system_conversation_id".equals(conversationId)) {
            return getCountrySystemConversation();
        } else if("alliance_system_conversation_id".equals(conversationId)) {
            return getAllianceSystemConversation();
        }

        // Any other id is resolved by type. The result is wrapped with hasAtMessage set to false,
        // so a single conversation fetched here never reports a mention.
        ChatChannel channel = getChatChannel(conversationId, type);
        boolean hasMore = hasMoreMessage(channel);
        SDKLog.d(TAG, "channelId: " + conversationId + ", hasMore: " + hasMore);
        return BaseConversation.wrap(channel, hasMore, false);
    }

    private ChatChannel getChatChannel(String conversationId, int type) {
        // Type 0 gives null for any id other than the two system ids. Types 1 and 2 ignore the id.
        // Every other type is mapped through WrapUtils.wrapChannelType and looked up together with
        // the id.
        ChatChannel channel = null;
        switch (type) {
            case 0:
                // system conversations share type 0 and are told apart by id
                if("country_system_conversation_id".equals(conversationId)) {
                    channel = ChannelManager.getInstance().getCountrySysChannel();
                } else if("alliance_system_conversation_id".equals(conversationId)) {
                    channel = ChannelManager.getInstance().getAllianceSysChannel();
                }
                break;
            case 1:
                channel = ChannelManager.getInstance().getCountryChannel();
                break;
            case 2:
                channel = ChannelManager.getInstance().getAllianceChannel();
                break;
            default:
                channel = ChannelManager.getInstance().getChannel(WrapUtils.wrapChannelType(type), conversationId);
                break;
        }
        // The first lookup of a channel that has not loaded yet starts its load, so simply
        // fetching a conversation also fills it.
        if(channel != null && !channel.hasInitLoaded()) {
            SDKLog.d(TAG, "channelId: " + conversationId + ", loadMoreMsg");
            channel.loadMoreMsg();
        }
        return channel;
    }

    private void enterConversationImpl(String conversationId, int type) {
        SDKLog.d(TAG, "channelId: " + conversationId + ", type: " + type);
        // Type 6 asks for a random chat room with an empty language. Type 5 passes the game
        // language. Any other type does nothing on entry.
        if(type == 6) {
            WebSocketManager.getInstance().getRandomChatRoomId("");
        } else if (type == 5) {
            WebSocketManager.getInstance().getRandomChatRoomId(ConfigManager.getInstance().gameLang);
        }
    }


    private List<ChatChannel> getAllMsgChannels(String channelId) {
        // The argument is a category key such as "message" or "mod", not the id of one channel.
        List<ChatChannel> msgChannels = ChannelManager.getInstance().getAllMsgChannelById(channelId);
        // A null or empty result becomes a new empty list, so callers can always loop over it
        // without a null check.
        if(msgChannels == null || msgChannels.isEmpty()) {
            return new ArrayList<>();
        }
        List<ChatChannel> channels = new ArrayList<>(msgChannels.size());
        for (ChatChannel channel : msgChannels) {
            if(channel == null) {
                continue;
            }
            // Starts the first load of each channel that has not loaded, as a side effect of
            // listing it.
            if(!channel.hasInitLoaded()) {
                channel.loadMoreMsg();
            }
            channels.add(channel);
        }
        SDKLog.d(TAG, "channelId:" + channelId + ", size:" + channels.size());
        return channels;
    }

    private boolean hasMoreMessage(ChatChannel channel) {
        // Null channels and system channels already over their cap report no more history, so the
        // UI stops offering to load more.
        if(channel == null) {
            return false;
        }
        if(isLimitMessage(channel)) {
            return false;
        }
        boolean hasMore = false;
        if(!WrapUtils.isSingleChat(channel)) {
            // Group and system channels ask for a history time range starting from the oldest
            // loaded message's create time, with 20 as the last argument. Any non-null range means
            // more exists.
            hasMore = DBManager.getInstance().getHistoryTimeRange(channel.getChatTable(), channel.getMinCreateTime(), 20) != null;
        } else {
            // Single chats ask for messages by the oldest loaded create time with a last argument
            // of 1. Any result means more exists.
            List<MsgItem> items = DBManager.getInstance().getMsgsByTime(channel.getChatTable(), channel.getMinCreateTime(), 1);
            if(items != null && !items.isEmpty()) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        }
        return hasMore;
    }

    private boolean getMoreMessage(String conversationId, int type) {
        // Type 0 takes the system path. Types 5 and 6 report false without loading anything. All
        // other types go to getMoreMessageImpl, which starts a load.
        if(type == 0){
            return getMoreSysMessageImpl(conversationId, type);
        }else if(6 == type){
            return false;
        }else if (5 == type){
            return false;
        }else {
            return getMoreMessageImpl(conversationId, type);
        }
    }

    private boolean getMoreSysMessageImpl(String conversationId, int type) {
        if(type != 0) {
            return false;
        }
        if("country_system_conversation_id".equals(conversationId)) {
            return getMoreMessageImpl("country_system_conversation_id", type);
        } else if("alliance_system_conversation_id".equals(conversationId)) {
            return getMoreMessageImpl("alliance_system_conversation_id", type);
        } else if("system_conversation_id".equals(conversationId)) {
            boolean hasMore = false;
            boolean hasMoreCountry = getMoreMessageImpl("country_system_conversation_id", type);
            if(hasMoreCountry) {
                hasMore = true;
            }

            boolean hasMoreAlliance = getMoreMessageImpl("alliance_system_conversation_id", type);
            if(hasMoreAlliance) {
                hasMore = true;
            }
            return hasMore;
        }
        return false;
    }

    private boolean getMoreMessageImpl(String conversationId, int type) {
        // The result says whether a load was requested, not whether older messages exist. Only a
        // missing channel or one over its cap gives false.
        ChatChannel channel = getChatChannel(conversationId, type);
        if(channel == null) {
            return false;
        }
        if(isLimitMessage(channel)) {
            return false;
        }
        // hasMsgItemInDB is only logged. It does not affect the request or the result.
        SDKLog.d(TAG, "getMoreMessageImpl" + channel.hasMsgItemInDB());
        // Loads from the database, starting at the oldest message the channel already holds.
        ChannelManager.getInstance().loadMoreMsgFromDB(channel, -1, -1, channel.getMinCreateTime(), true);
        return true;
    }

    private boolean isLimitMessage(ChatChannel channel) {
        // Only channel types 10 and 8 have caps. Type 10 is checked against the country-system
        // maximum and type 8 against the alliance-system maximum. The ConfigManager used here is
        // the chatui manager class, not the imported chat-service one.
        if (channel == null) return false;
        if(channel.channelType == 10) {
            int worldSysMaxMessageCount = com.dalrolio.ecg.chatui.manager.ConfigManager.getCountrySysMaxMessageCount();
            // Only a strictly larger count hits the cap. With a cap of 100, 101 messages gives
            // true and 100 gives false.
            if(channel.msgList != null && channel.msgList.size() > worldSysMaxMessageCount) {
                return true;
            }
        } else if(channel.channelType == 8) {
            int allianceSysMaxMessageCount = com.dalrolio.ecg.chatui.manager.ConfigManager.getAllianceSysMaxMessageCount();
            if(channel.msgList != null && channel.msgList.size() > allianceSysMaxMessageCount) {
                return true;
            }
        }
        return false;
    }

    private void notifyConversation(ChatChannel channel)
    {
        if(channel != null)
        {
            // Channels whose wrapped id is empty trigger no UI refresh, but the latest-message
            // sync below can still run for them.
            String conversationId = WrapUtils.wrapConversationId(channel);
            if(!TextUtils.isEmpty(conversationId))
            {
                SDKLog.d(TAG, "notifyConversation conversationId:" + conversationId);
                mSubject.onNext(conversationId);
            }

            // When the named switch is on, the channel's last message is sent to the game through
            // ChatServiceController. A null last message is skipped.
            if(SwitchManager.isEnable("sync_game_other_tab_latest_message")) {
                MsgItem msgItem = LastMessageHelper.getLastMessage(channel);
                if(msgItem != null) {
                    ChatServiceController.getInstance().postLatestChatMessage(msgItem);
                }
            }
        }
    }

    private void notifyMessageSend(ChatChannel channel, MsgItem msgItem)
    {
        if(channel != null)
        {
            String conversationId = WrapUtils.wrapConversationId(channel);
            if(!TextUtils.isEmpty(conversationId))
            {
                SDKLog.d(TAG, "conversationId:" + conversationId);
                mSubject.onNext(conversationId);
            }

            // Horn messages, and common messages that CommonMessageHelper treats as horns, also go
            // to the scroll subject.
            if(msgItem != null && (msgItem.isHornMessage()|| CommonMessageHelper.isCommonHorn(msgItem)))
            {
                notifyScrollText(msgItem);
            }

            // On send, the sent message itself is posted instead of looking up the channel's last
            // message as notifyConversation does.
            if(SwitchManager.isEnable("sync_game_other_tab_latest_message") && msgItem != null) {
                ChatServiceController.getInstance().postLatestChatMessage(msgItem);
            }
        }
    }

    private void notifyScrollText(MsgItem item)
    {
        // Null items are ignored, so the scroll subject never emits null.
        if(item != null)
        {
            SDKLog.d(TAG, "notifyScrollText");
            mScrollSubject.onNext(item);
        }
    }
}

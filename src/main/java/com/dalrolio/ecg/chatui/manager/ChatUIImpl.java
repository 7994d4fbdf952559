/*
 * Implements the service's ChatUI entry points and maps a game channel type to a chat UI screen.
 * The constructor initializes ChatManager, enable and disable start and stop its APIs, and
 * showChatActivity chooses between the main chat screen and a single chat. That choice uses the
 * state held by ChatListUIManager. Every entry point is gated by the DEBUG constant, which is true
 * here.
 */
package com.dalrolio.ecg.chatui.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.listener.ChatUI;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;

public class ChatUIImpl implements ChatUI {
    private static final String TAG = "ChatUIImpl";
    /**
     * Compile-time switch; with it false, the constructor skips ChatManager.init and every
     * override returns without acting.
     */
    private static final boolean DEBUG = true;

    private Context mContext;

    public ChatUIImpl(Context context) {
        mContext = context;
        if(DEBUG) ChatManager.init(mContext);
    }
    @Override
    public void chatUIEnable() {
        if(DEBUG) ChatManager.initApi();
    }

    @Override
    public void chatUIDisable() {
        if(DEBUG) ChatManager.destroyApi();
    }

    @Override
    public void showChatActivity(Activity activity, int channelType) {
        if(!DEBUG) return;
        try {
            int conversationType = WrapUtils.wrapConversationType(channelType);
            SDKLog.d(TAG, "showChatActivity channelType:"+channelType+", conversationType:"+conversationType);
            // With the switch enabled, a type 999 request while the current conversation passes
            // isCreateSenesGroup reopens that current conversation instead of the main screen.
            if(SwitchManager.isEnable("launch_group_chat_from_room") && 999 == conversationType && ChatListUIManager.getInstance().isCreateSenesGroup()) {
                    showChatActivity(activity, ChatListUIManager.getInstance().getCurrentConversationId(),
                            ChatListUIManager.getInstance().getCurrentConversationType(),
                            ChatListUIManager.getInstance().getFlagFrom());
            } else {
                // -1 from the wrapper falls back to the current conversation type, which is 1 when
                // none is set.
                if(conversationType == -1) {
                    conversationType = ChatListUIManager.getInstance().getCurrentConversationType();
                }
                // Types 1, 2, 8 and 999 open the main screen; any other type opens a single chat.
                if(isChatMainActivity(conversationType)) {
                    showChatMainActivity(activity, conversationType);
                } else {
                    // If the requested type is the one already shown, that conversation is
                    // reopened with its saved origin flag. Otherwise a conversation id is looked
                    // up for the channel and opened with origin -1, or the main screen opens when
                    // no id is found.
                    if(ChatListUIManager.getInstance().isCurrentConversation(conversationType)) {
                        showChatActivity(activity, ChatListUIManager.getInstance().getCurrentConversationId(),
                                ChatListUIManager.getInstance().getCurrentConversationType(),
                                ChatListUIManager.getInstance().getFlagFrom());
                    } else {
                        String conversationId = getConversationId(channelType);
                        if(TextUtils.isEmpty(conversationId)) {
                            showChatMainActivity(activity, conversationType);
                        } else {
                            showChatActivity(activity, conversationId, conversationType, -1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "showChatActivity", e);
        }
    }

    private void showChatMainActivity(Activity activity, int conversationType) {
        SDKLog.d(TAG, "showChatMainActivity conversationType:"+conversationType);
        // Skips launching from a null or finishing activity.
        if(activity == null || activity.isFinishing()) {
            return;
        }
        ChatMainActivity.showActivity(activity, conversationType);
    }

    private void showChatActivity(Activity activity, String conversationId, int conversationType, int flagFrom) {
        SDKLog.d(TAG, "showChatActivity conversationId:"+conversationId+", conversationType:"+conversationType);
        if(activity == null || activity.isFinishing()) {
            return;
        }
        ChatActivity.showActivity(activity, conversationId, conversationType, flagFrom);
    }

    private String getConversationId(int channelType) {
        // Channel types 10 and 8 map to fixed system conversation ids without any channel lookup.
        if(10 == channelType) {
            return "country_system_conversation_id";
        } else if(8 == channelType) {
            return "alliance_system_conversation_id";
        }
        ChatChannel chatChannel = getChatChannel(channelType);
        return chatChannel == null ? null : chatChannel.channelID;
    }

    private ChatChannel getChatChannel(int channelType) {
        ChatChannel chatChannel = null;
        // these channel types are keyed by the opponent of the current mail
        if(2 == channelType || 3 == channelType
                || 11 == channelType) {
            String uid = UserManager.getInstance().getCurrentMail().opponentUid;
            // An empty opponent uid yields no channel, so the caller falls back to the main
            // screen.
            if(TextUtils.isEmpty(uid)) {
                return null;
            }
            chatChannel = ChannelManager.getInstance().getChannel(channelType, uid);
        } else {
            chatChannel = ChannelManager.getInstance().getChannel(channelType);
        }
        return chatChannel;
    }

    private boolean isChatMainActivity(int conversationType) {
        return conversationType == 1 || conversationType == 2
                || conversationType == 8
                || conversationType == 999;
    }
}

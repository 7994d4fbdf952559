/*
 * Keeps process-wide UI state for the chat screen in a lazily created singleton: the conversation
 * currently on display and, per conversation type, the scroll position last left in its message
 * list. saveChatPosition records the first visible message by id plus its pixel offset.
 * restoreChatPosition later finds that id in the fresh message list and scrolls back to it, or
 * scrolls to the last message when nothing was saved or the id is gone. scrollToBottom and clear
 * drop a saved position. Positions are keyed by conversation type only, so conversations of the
 * same type share one slot.
 */
package com.dalrolio.ecg.chatui.manager;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

import java.util.List;

public class ChatListUIManager {
    private static final String TAG = "ChatListUIManager";

    /**
     * Null when no conversation is current; the getters then return defaults of type 1, a null id
     * and flag -1.
     */
    private ConversationEntry mCurrent;
    /**
     * Saved scroll anchors keyed by conversation type; a stored null means the list was at the
     * bottom when saved, which restore turns into a scroll to the last message.
     */
    private SparseArray<ChatPosition> mChatPositionMap = new SparseArray<>();

    /**
     * Holder class: the instance is created the first time getInstance touches it, and JVM class
     * initialization guarantees that happens once.
     */
    private static class Instance {
        public static ChatListUIManager instance = new ChatListUIManager();
    }

    public static ChatListUIManager getInstance() {
        return Instance.instance;
    }

    private ChatListUIManager() {

    }

    public void setCurrentConversation(int conversationType, String conversationId, int flagFrom) {
        mCurrent = new ConversationEntry(conversationType, conversationId, flagFrom);
        SDKLog.d(TAG, "setCurrentConversation " + mCurrent);
    }

    public int getCurrentConversationType() {
        return mCurrent == null ? 1 : mCurrent.conversationType;
    }
    /**
     * True only when a conversation is set and its type is above zero.
     */
    public boolean hasCurrentConversationType() {
        if(mCurrent == null) {
            return false;
        }
        return mCurrent.conversationType > 0;
    }

    /**
     * Delegates to the static check using the current conversation's type and id; false when none
     * is set.
     */
    public boolean isCreateSenesGroup() {
        if(mCurrent != null) {
            return isCreateSenesGroup(mCurrent.conversationType, mCurrent.conversationId);
        }
        return false;
    }
    public String getCurrentConversationId() {
        return mCurrent == null ? null : mCurrent.conversationId;
    }

    public int getFlagFrom() {
        return mCurrent == null ? -1 : mCurrent.flagFrom;
    }

    /**
     * 是否为当前显示的conversationType
     *
     * @param conversationType
     * @return
     */
    public boolean isCurrentConversation(int conversationType) {
        // Reads the field once into a local so the null check and the type read see the same entry
        // even if another call replaces it in between.
        ConversationEntry conversationEntry = mCurrent;
        return conversationEntry != null && conversationEntry.conversationType == conversationType;
    }

    /**
     * Only the saved position for the given type is dropped; the id is not compared, and the
     * current conversation is cleared whatever it was.
     */
    public void clear(int conversationType, String conversationId) {
        SDKLog.d(TAG, "clear conversationType:" + conversationType + ", conversationId:" + conversationId);
        mChatPositionMap.remove(conversationType);
        mCurrent = null;
    }

    public void clearAll() {
        SDKLog.d(TAG, "clearAll");
        mChatPositionMap.clear();
        mCurrent = null;
    }

    /**
     * Does nothing unless the conversation view, its conversation and the RecyclerView are all
     * present.
     */
    public void saveChatPosition(IConversationView conversation, RecyclerView recyclerView) {
        SDKLog.d(TAG, "saveChatPosition");
        if (!check(conversation, recyclerView)) return;

        int conversationType = conversation.getConversation().getType();
        // May be null when the list is at the bottom or has no usable message id; storing null
        // still overwrites any earlier anchor for this type.
        ChatPosition chatPosition = getCurrentChatPosition(recyclerView);
        mChatPositionMap.put(conversationType, chatPosition);
        SDKLog.d(TAG, "saveChatPosition chatPosition: " + (chatPosition == null ? "null" : chatPosition.toString()));
    }


    public void restoreChatPosition(IConversationView conversation, RecyclerView recyclerView) {
        SDKLog.d(TAG, "restoreChatPosition");
        if(!check(conversation, recyclerView)) return;
        restoreRecyclerViewPosition(recyclerView, conversation.getConversation(), conversation.getMessages());
    }

    /**
     * The work is posted to the view's message queue so it runs after the current call returns.
     * The saved anchor is removed even when the adapter is empty, so the next restore lands at the
     * bottom.
     */
    public void scrollToBottom(final int conversationType, final RecyclerView recyclerView) {
        if(recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null && adapter.getItemCount() > 0) {
                        recyclerView.scrollToPosition(adapter.getItemCount()-1);
                    }
                    mChatPositionMap.remove(conversationType);
                }
            });

        }
    }

    private void restoreRecyclerViewPosition(RecyclerView recyclerView, IConversation conversation, List<IMessageView> messages) {
        // Nothing to scroll to for a null or empty list, and any saved anchor is kept for later.
        if(messages == null || messages.isEmpty()) return;

        ChatPosition chatPosition = mChatPositionMap.get(conversation.getType());
        SDKLog.d(TAG, "restoreRecyclerViewPosition chatPosition: " + (chatPosition == null ? "null" : chatPosition.toString()));

        // Three cases: a saved id found in the list gives that index with its offset, and a saved
        // id no longer present or no anchor at all gives the last message. For example, an anchor
        // at index 12 of 40 messages scrolls to 12 with the stored offset; otherwise the list
        // scrolls to index 39 with offset 0.
        if(chatPosition != null) {
            Position position = null;
            if((position = chatPosition.getPosition(messages)) != null) {
                SDKLog.d(TAG, "restoreRecyclerViewPosition position:" + (position == null ? "null" : position.toString()));
                scrollToPosition(recyclerView, position);
            } else {
                scrollToPosition(recyclerView, messages.size()-1, 0);
            }
        } else {
            scrollToPosition(recyclerView, messages.size()-1, 0);
        }
    }

    private void scrollToPosition(RecyclerView recyclerView, Position position) {
        scrollToPosition(recyclerView, position.position, position.offset);
    }

    private void scrollToPosition(RecyclerView recyclerView, int position, int offset) {
        // Skips the jump while the list is being dragged or is settling; the request is dropped,
        // not retried.
        if(recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only LinearLayoutManager offers scrollToPositionWithOffset; with any other layout
        // manager the list stays where it is.
        if(layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(position, offset);
        }
    }

    private ChatPosition getCurrentChatPosition(RecyclerView recyclerView) {
        // canScrollVertically(1) is false when the list cannot move further down, meaning the last
        // item is already shown; returning null then makes restore go to the bottom.
        if(!recyclerView.canScrollVertically(1)) {
            SDKLog.d(TAG, "canScrollVertically false");
            return null;
        }
        // Requires a LinearLayoutManager and a ChatAdapter, since both are cast without a type
        // check.
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        ChatAdapter adapter = (ChatAdapter) recyclerView.getAdapter();
        IMessageView messageViewModel = adapter.getItem(position);
        if(messageViewModel != null && messageViewModel.getMessage() != null) {
            String messageId = messageViewModel.getMessage().getMessageId();
            if(TextUtils.isEmpty(messageId)) return null;
            View view = layoutManager.findViewByPosition(position);
            // getTop is measured from the RecyclerView's top and is negative when the item is
            // partly scrolled off; restoring with it puts the item back at the same pixel
            // position.
            int offset = view == null ? 0 : view.getTop();
            return new ChatPosition(messageId, offset);
        }
        return null;
    }

    private boolean check(IConversationView conversation, RecyclerView recyclerView) {
        return recyclerView != null && conversation != null && conversation.getConversation() != null;
    }

    /**
     * True only for type 4 conversations whose channel, looked up by the wrapped channel type and
     * the conversation id, has createScenes equal to 3.
     */
    public static boolean isCreateSenesGroup(int conversationType, String conversationId) {
        if(conversationType == 4) {
            ChatChannel mChatChannel = ChannelManager.getInstance().getChannel(WrapUtils.wrapChannelType(conversationType), conversationId);
            if (mChatChannel != null && mChatChannel.createScenes == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolved adapter index plus pixel offset, built from a ChatPosition once the current message
     * list is known.
     */
    static class Position {
        final int position;
        final int offset;

        public Position(int position) {
            this.position = position;
            this.offset = 0;
        }

        public Position(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }

        @Override
        public String toString() {
            return "Position{" +
                    "position=" + position +
                    ", offset=" + offset +
                    '}';
        }
    }

    /**
     * Scroll anchor stored by message id rather than by index, so it still points at the same
     * message after messages are added or removed before it.
     */
    static class ChatPosition {
        final String messageId;
        final int offset;

        public ChatPosition(String messageId, int offset) {
            this.messageId = messageId;
            this.offset = offset;
        }

        protected boolean isValid() {
            return !TextUtils.isEmpty(messageId);
        }

        /**
         * Linear scan returning the first message with a matching id; null when the stored id is
         * empty or no message matches.
         */
        public Position getPosition(List<IMessageView> messages) {
            if (!isValid()) return null;

            for (int i = 0; i < messages.size(); i++) {
                IMessageView messageItem = messages.get(i);
                if (messageItem != null && isEquals(messageItem.getMessage())) {
                    return new Position(i, offset);
                }
            }
            return null;
        }

        protected boolean isEquals(IMessage message) {
            if (message != null) {
                if (TextUtils.isEmpty(this.messageId)) {
                    return TextUtils.isEmpty(message.getMessageId());
                } else {
                    return this.messageId.equals(message.getMessageId());
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "ChatPosition{" +
                    "messageId='" + messageId + '\'' +
                    ", offset=" + offset +
                    '}';
        }
    }

    /**
     * Immutable snapshot of the conversation on display; setCurrentConversation replaces it as a
     * whole.
     */
    static class ConversationEntry {
        final int conversationType;
        final String conversationId;
        final int flagFrom;

        ConversationEntry(int conversationType, String conversationId, int flagFrom) {
            this.conversationType = conversationType;
            this.conversationId = conversationId;
            this.flagFrom = flagFrom;
        }

        @Override
        public String toString() {
            return "ConversationEntry{" +
                    "conversationType=" + conversationType +
                    ", conversationId='" + conversationId + '\'' +
                    ", flagFrom='" + flagFrom + '\'' +
                    '}';
        }
    }
}

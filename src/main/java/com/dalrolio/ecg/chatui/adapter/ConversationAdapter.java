package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

/** A list of conversations: each row the conversation's title, its last message's preview and its unread count. */
public class ConversationAdapter extends BaseQuickAdapter<IConversationView, BaseViewHolder> {
    public ConversationAdapter() {
        super(R.layout.ecg_chatui_item_conversation);
    }

    @Override
    protected void convert(BaseViewHolder helper, IConversationView item) {
        helper.setText(R.id.ecg_chatui_conversation_title, item.getTitle())
                .setText(R.id.ecg_chatui_conversation_content, item.getContent())
                .setText(R.id.ecg_chatui_conversation_unread, item.hasUnread() ? String.valueOf(item.getUnreadCount()) : "");
    }
}

package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

/** A conversation's messages, oldest first: each row the sender's name and the message. */
public class ChatAdapter extends BaseQuickAdapter<IMessageView, BaseViewHolder> {
    public ChatAdapter() {
        super(R.layout.ecg_chatui_item_message);
    }

    @Override
    protected void convert(BaseViewHolder helper, IMessageView item) {
        helper.setText(R.id.ecg_chatui_message_name, item.getName())
                .setText(R.id.ecg_chatui_message_content, item.getMessage().getContent());
    }
}

/*
 * Fills a message row by handing the whole item to the MemberAttributeItemView in its layout; the
 * adapter and holder are not used.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

/** A member-attribute message: its expandable block (MemberAttributeItemView). */
public class MessageAttributeItemView extends MessageItemView {
    public MessageAttributeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view is looked up on every bind; a layout without ecg_chatui_chat_message_attribute
     * would make this call throw.
     */
    @Override
    public <T extends IMessageView> void setMessageContent(BaseQuickAdapter adapter, BaseViewHolder holder, T item) {
        ((MemberAttributeItemView) findViewById(R.id.ecg_chatui_chat_message_attribute)).setMessage(item);
    }
}

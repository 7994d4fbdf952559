/*
 * Binds a lord showdown message row. On each bind it looks up its views again and fills them from
 * LordShowdownHelper: a fixed title, the message's content, and the names of the entry's
 * initiating and receiving lords. A tap on the container goes through MessageClickWrap with the
 * adapter and holder, and ends by sending the player to the game for that message.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.chatservice.chatui.helper.LordShowdownHelper;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

/** A lord showdown message (LordShowdownHelper): its title, content and the two lords of its entry; a tap goes to the game. */
public class MessageLordShowdownItemView extends MessageItemView {
    public MessageLordShowdownItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(BaseQuickAdapter adapter, BaseViewHolder holder, T item) {
        // The row's message is expected to wrap a MsgItem. It is final so the click listener below
        // can use it.
        final MsgItem msgItem = (MsgItem) item.getMessage().getMessage();
        LordShowdownHelper.Entry entry = LordShowdownHelper.getEntry(msgItem);
        ((TextView) findViewById(R.id.ecg_chatui_chat_message_content_title)).setText(LordShowdownHelper.getTitle());
        ((TextView) findViewById(R.id.ecg_chatui_chat_message_content)).setText(LordShowdownHelper.getContent(msgItem));
        ((TextView) findViewById(R.id.ecg_chatui_chat_message_showdown_initiate)).setText(entry == null ? null : name(entry.getInitiate()));
        ((TextView) findViewById(R.id.ecg_chatui_chat_message_showdown_receive)).setText(entry == null ? null : name(entry.getReceive()));
        findViewById(R.id.ecg_chatui_chat_message_container).setOnClickListener(new MessageClickWrap(adapter, holder, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LordShowdownHelper.gotoGame(msgItem);
            }
        }));
    }

    /**
     * Null-safe: a missing lord gives a null name, shown as empty text.
     */
    private static String name(LordShowdownHelper.UserEntry user) {
        return user == null ? null : user.getUserName();
    }
}

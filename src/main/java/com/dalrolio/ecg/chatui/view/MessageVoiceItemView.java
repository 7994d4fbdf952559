/*
 * Binds a voice message row. It prepares the message, shows its duration and the unread dot, and
 * gives the duration label a tap handler wrapped in MessageClickWrap. The handler uses the
 * VoicePlayer singleton's isPlaying check to choose between stopping and playing.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;

/**
 * A voice message: its length, a dot until it is first played, and a tap plays it (a tap while it
 * plays stops it). A received message's file is fetched when the row is shown.
 */
public class MessageVoiceItemView extends MessageItemView {
    private TextView mVoiceView;
    private View mUnreadView;

    public MessageVoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mVoiceView = (TextView) findViewById(R.id.ecg_chatui_chat_message_voice);
        mUnreadView = findViewById(R.id.ecg_chatui_chat_message_voice_unread);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(BaseQuickAdapter adapter, BaseViewHolder holder, T item) {
        final IMessage message = item.getMessage();
        // Called before the duration is read; through MessageItem this passes on to the message's
        // own prepare.
        item.prepare();
        // A duration of 5 shows as 5 followed by a double quote mark.
        mVoiceView.setText(message.getDuration() + "\"");
        // Only received messages not yet clicked get the dot; sent ones never do.
        mUnreadView.setVisibility(message.isReceive() && !message.isClick() ? VISIBLE : GONE);
        mVoiceView.setOnClickListener(new MessageClickWrap(adapter, holder, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VoicePlayer.getInstance().isPlaying(message)) {
                    VoicePlayer.getInstance().stopVoice();
                    return;
                }
                // The message is marked and the dot hidden at once, so the row shows the change
                // without waiting for a rebind.
                message.maskAsClick();
                mUnreadView.setVisibility(GONE);
                VoicePlayer.getInstance().playVoice(message, null);
            }
        }));
    }
}

package com.dalrolio.ecg.chatui.data.model.impl.message;

import com.dalrolio.chatservice.model.MsgItem;

/** A message of any kind without rules of its own (text, sticker, red package, tip, ...). */
public class Message extends BaseMessage {
    public Message(MsgItem message) {
        super(message);
    }

    @Override
    public boolean isValid() {
        return message != null;
    }
}

package com.dalrolio.ecg.chatui.data.model.impl.message;

import com.dalrolio.chatservice.model.MsgItem;

/** A conversation's newest message as its preview shows it. */
public class LastMessage extends BaseMessage {
    public LastMessage(MsgItem message) {
        super(message);
    }

    @Override
    public boolean isValid() {
        return message != null;
    }
}

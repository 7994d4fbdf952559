package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chatui.data.model.IMessage;

/** A message shown by its words (TextMessageHelper): text, horn, notices. */
public class TextMessageItem extends MessageItem {
    public TextMessageItem(IMessage message) {
        super(message);
    }
}

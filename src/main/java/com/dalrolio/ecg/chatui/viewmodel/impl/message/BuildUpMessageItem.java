package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chatui.data.model.IMessage;

/** A rally (build-up) or game-share card (BuildUpMessageHelper). */
public class BuildUpMessageItem extends MessageItem {
    public BuildUpMessageItem(IMessage message) {
        super(message);
    }
}

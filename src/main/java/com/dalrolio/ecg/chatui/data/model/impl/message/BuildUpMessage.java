package com.dalrolio.ecg.chatui.data.model.impl.message;

import com.dalrolio.chatservice.chatui.helper.RallyMessageHelper;
import com.dalrolio.chatservice.model.MsgItem;

/** A rally (build-up) or game-share card, which expires when the rally ends. */
public class BuildUpMessage extends BaseMessage {
    public BuildUpMessage(MsgItem message) {
        super(message);
    }

    @Override
    public boolean isValid() {
        return message != null;
    }

    @Override
    public boolean isExpire() {
        return RallyMessageHelper.isExpire(message);
    }
}

package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chatui.data.model.IMessage;

/** A red-package message's row (RedPackageUIHelper reads its state, title and icon from it). */
public class RedPackageMessageItem extends TextMessageItem {
    public RedPackageMessageItem(IMessage message) {
        super(message);
    }
}

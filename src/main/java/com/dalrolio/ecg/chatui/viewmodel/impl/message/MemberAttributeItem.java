/*
 * Exposes a cross-server member's attributes. They are fetched through CrossServiceChatHelper from
 * the row's MsgItem on every call rather than stored.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.util.CrossServiceChatHelper;
import com.dalrolio.ecg.chatui.data.model.IMessage;

/** A cross-server member's attributes: a title, and the first line or, expanded, every line. */
public class MemberAttributeItem extends MessageItem {
    public MemberAttributeItem(IMessage message) {
        super(message);
    }

    private CrossServiceChatHelper.MemberAttribute attribute() {
        return CrossServiceChatHelper.getMemberAttribute((MsgItem) message.getMessage());
    }

    public CharSequence getAttributeTitle() {
        return attribute().title;
    }

    public CharSequence getAttributeContent(boolean expanded) {
        java.util.List<String> lines = attribute().lines;
        if (lines.isEmpty()) return "";
        // With lines a and b, collapsed shows a and expanded shows a, a newline, then b. No lines
        // gives empty text.
        return expanded ? TextUtils.join("\n", lines) : lines.get(0);
    }
}

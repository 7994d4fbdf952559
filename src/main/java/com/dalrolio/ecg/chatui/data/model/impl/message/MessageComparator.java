/*
 * Orders messages by getTime, then by sequenceId when the times tie. For example, two messages at
 * time 100 with sequences 7 and 9 put 7 first.
 */
package com.dalrolio.ecg.chatui.data.model.impl.message;

import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.data.model.IMessage;

import java.util.Comparator;

/** Oldest first: by time, then by the server's sequence. */
public class MessageComparator implements Comparator<IMessage> {
    @Override
    public int compare(IMessage a, IMessage b) {
        int byTime = Long.compare(a.getTime(), b.getTime());
        if (byTime != 0) return byTime;
        Object ma = a.getMessage(), mb = b.getMessage();
        if (ma instanceof MsgItem && mb instanceof MsgItem) {
            return Integer.compare(((MsgItem) ma).sequenceId, ((MsgItem) mb).sequenceId);
        }
        // When the times tie and either wrapped object is not a MsgItem, the two compare as equal.
        return 0;
    }
}

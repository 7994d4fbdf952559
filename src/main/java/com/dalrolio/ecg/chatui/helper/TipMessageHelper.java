package com.dalrolio.ecg.chatui.helper;

import com.dalrolio.ecg.chatui.data.model.IMessage;

/** When a message row shows a time header: the first one, and one more than five minutes after the last header. */
public class TipMessageHelper {
    private static final long TIME_TIP_GAP = 5 * 60;

    public static boolean isShowTimeTip(IMessage current, IMessage lastShownTip) {
        return current != null && (lastShownTip == null || current.getTime() - lastShownTip.getTime() > TIME_TIP_GAP);
    }
}

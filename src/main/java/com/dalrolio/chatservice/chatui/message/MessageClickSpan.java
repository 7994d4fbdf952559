/*
 * A clickable span placed on message text that runs the attached ClickInfo when tapped. Game jumps
 * go through MessageExtra so the message's click rules apply, while web jumps open the web view
 * directly.
 */
package com.dalrolio.chatservice.chatui.message;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;

/**
 * <P> Description: 点击事件 </P>
 */
public class MessageClickSpan extends ClickableSpan {

    private static final String TAG = "MessageClickSpan";

    private ClickInfo clickInfo;
    private MsgItem message;

    private static final int JUMP_GAME = 1;
    private static final int JUMP_WEB_VIEW = 2;

    public MessageClickSpan(MsgItem message, ClickInfo clickInfo) {
        this.message = message;
        this.clickInfo = clickInfo;
    }

    @Override
    public void onClick(@NonNull View view) {
        if (clickInfo == null) {
            return;
        }
        SDKLog.d(TAG, "onClick info:" + clickInfo);
        // A jump type other than 1 or 2 does nothing.
        if (clickInfo.jumpType == JUMP_GAME) {
            MessageExtra.gotoGame(view.getContext(), message, clickInfo);
        } else if (clickInfo.jumpType == JUMP_WEB_VIEW) {
            clickInfo.gotoWebView(view.getContext());
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so this only removes the underline, and the text keeps the color
        // set by other spans.
        ds.setUnderlineText(false);
    }
}

package com.dalrolio.chatservice.chatui.handler;

import android.content.Context;

import com.dalrolio.chatservice.model.MsgItem;

/** What the chat UI does with red packages: a click on one, the game's answer about one's status. */
public interface RedPackageHandler {
    void onClear();

    boolean handleOnClick(Context context, MsgItem msgItem);

    boolean handleStatus(String redPackageId, int status);
}

package com.dalrolio.chatservice.chatui.listener;

import android.app.Activity;

/** The new chat UI as the chat service sees it: switched on or off, and its chat screens opened. */
public interface ChatUI {
    void chatUIEnable();

    void chatUIDisable();

    void showChatActivity(Activity activity, int channelType);
}

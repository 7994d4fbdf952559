package com.dalrolio.ecg.chatui.chat.impl;

import com.dalrolio.chatservice.net.WebSocketManager;

/** Sends a voice message to a player through the chat server. */
public class UserMessageSender {
    public void sendVoice(String uid, String msg, long sendLocalTime, int post, int contactMode, String lang,
                          String fileUrl, String md5, int duration) {
        WebSocketManager.getInstance().sendUserMsg(uid, (int) sendLocalTime, msg, contactMode, post,
                WebSocketManager.voiceMedia(fileUrl, md5, duration));
    }
}

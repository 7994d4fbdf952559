package com.dalrolio.ecg.chatui.chat.impl;

import com.dalrolio.chatservice.net.WebSocketManager;

/** Sends a voice message to a room of the chat server. */
public class RoomMessageSender {
    public void sendVoice(String roomId, String msg, long sendLocalTime, int post, int contactMode, String lang,
                          String fileUrl, String md5, int duration) {
        WebSocketManager.getInstance().roomGroupSendMsg(roomId, msg, post, WebSocketManager.voiceMedia(fileUrl, md5, duration), (int) sendLocalTime);
    }
}

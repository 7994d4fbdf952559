package com.dalrolio.chatservice.chatui;

/** Whether the new chat UI is on (the game's new_chat_setting switch); the UI itself comes with the new chat UI. */
public class ChatUIManager {
    private static final ChatUIManager instance = new ChatUIManager();
    private static volatile boolean enable;

    public static ChatUIManager getInstance() {
        return instance;
    }

    public static boolean enableChatUI() {
        return enable;
    }

    public void setChatUI(boolean enable) {
        ChatUIManager.enable = enable;
    }
}

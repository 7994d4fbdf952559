package com.dalrolio.chatservice.chatui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalrolio.chatservice.chatui.listener.ChatUI;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;

/**
 * Whether the new chat UI is on (the game's new_chat_setting switch), and the UI itself. The chat
 * service knows the UI only by its class name: it is made on first use with the game's context,
 * on the main thread, whose looper its parts take.
 */
public class ChatUIManager {
    private static final String TAG = "ChatUIManager";
    private static final String CHAT_UI = "com.dalrolio.ecg.chatui.manager.ChatUIImpl";
    private static final ChatUIManager instance = new ChatUIManager();
    private static volatile boolean enable;
    private ChatUI chatUI;

    public static ChatUIManager getInstance() {
        return instance;
    }

    public static boolean enableChatUI() {
        return enable;
    }

    /** The UI, made on first use (main thread), or null when it cannot be made. */
    public synchronized ChatUI getChatUI() {
        if (chatUI == null) {
            try {
                chatUI = (ChatUI) Class.forName(CHAT_UI).getConstructor(Context.class).newInstance(UIManager.getContext());
            } catch (Exception e) {
                SDKLog.e(TAG, "No chat UI", e);
            }
        }
        return chatUI;
    }

    /** Switches the UI on or off; the game calls from its own thread, the UI changes on the main thread. */
    public void setChatUI(final boolean enable) {
        ChatUIManager.enable = enable;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChatUI ui = getChatUI();
                if (ui == null) return;
                if (enable) ui.chatUIEnable();
                else ui.chatUIDisable();
            }
        });
    }
}

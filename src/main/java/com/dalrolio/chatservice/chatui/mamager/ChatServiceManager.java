package com.dalrolio.chatservice.chatui.mamager;

import android.content.Context;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;

/**
 * The chat service's start-up, called by the game (ECGNaviteAdapter.initSwitch) once its screen is
 * up: texts and switches are ready, the game is told, and the global config is fetched in the
 * background as soon as the game has named the current user.
 */
public class ChatServiceManager {
    private static final String TAG = "ChatServiceManager";
    private static final long USER_POLL_MILLIS = 500;
    private static volatile boolean hasInit;

    public static synchronized void initChatService(Object context) {
        if (hasInit) {
            return;
        }
        Context appContext = context instanceof Context ? ((Context) context).getApplicationContext() : UIManager.getContext();
        if (appContext != null) {
            LanguageManager.init(appContext);
        }
        SwitchManager.init();
        hasInit = true;
        SDKLog.d(TAG, "initChatService");
        ECGNativeJniAdapter.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ECGNativeJniAdapter.notifyGameChatInitFinish();
            }
        });
        Thread config = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (UserManager.getInstance().getCurrentUser() == null) {
                        Thread.sleep(USER_POLL_MILLIS);
                    }
                    ConfigManager.getInstance().init();
                } catch (InterruptedException e) {
                    SDKLog.d(TAG, "config fetch stopped");
                }
            }
        }, "chat-global-config");
        config.setDaemon(true);
        config.start();
    }

    public static boolean hasInitChatService() {
        return hasInit;
    }
}

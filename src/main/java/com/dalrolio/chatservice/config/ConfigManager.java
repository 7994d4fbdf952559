/*
 * Process-wide holder of the chat, user and auto-translate settings, plus a listener list around
 * global config loading. init clears hasInit, tells each listener onBefore, loads config from the
 * URL list through ConfigInterface's factory while timing it, then sets hasInit and calls onAfter.
 * onAfter notifies listeners only when isInitResult, set through setInitResult, is true, and
 * removes each listener it calls.
 */
package com.dalrolio.chatservice.config;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.impl.ConfigInterface;
import com.dalrolio.chatservice.controller.ChatDot;

import java.util.ArrayList;
import java.util.Iterator;

public class ConfigManager {
    private static final String TAG = "ConfigManager";
    public static final String[] URLS = new String[]{
            "https://config-a.example/api/v1global_config",
            "https://config-b.example/api/v1global_config",
            "https://config-c.example/api/v1global_config",
            "https://config-d.example:9443/api/v1global_config"};

    public interface Listener {
        void onAfter();
        void onBefore();
    }

    private static class Instance {
        /**
         * Built on first use of getInstance through class-holder loading, which the JVM makes
         * thread-safe.
         */
        public static final ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return Instance.instance;
    }

    private ArrayList<Listener> listeners = new ArrayList<>();
    /**
     * Final instances overwritten in place by copy, so references from getChatSetting stay current
     * after setChatSetting.
     */
    private final ChatSetting chatSetting;
    private final UserSetting userSetting;
    private final AutoTranslateConfig autoTranslateConfig;

    private volatile boolean hasInit;

    private volatile boolean isInitResult;

    private ConfigManager() {
        this.chatSetting = new ChatSetting();
        this.userSetting = new UserSetting();
        this.autoTranslateConfig = new AutoTranslateConfig();
    }

    public ChatSetting getChatSetting() {
        return chatSetting;
    }

    public void setChatSetting(ChatSetting chatSetting) {
        this.chatSetting.copy(chatSetting);
    }

    public UserSetting getUserSetting() {
        return userSetting;
    }

    public AutoTranslateConfig getAutoTranslateConfig() {
        return autoTranslateConfig;
    }

    public void setAutoTranslateConfig(final AutoTranslateConfig config) {
        this.autoTranslateConfig.copy(config);
    }

    public boolean hasInit() {
        return hasInit;
    }

    public void init() {
        // Cleared first so hasInit reads false while loading runs; it turns true once initConfig
        // returns, whatever isInitResult says.
        hasInit = false;
        onBefore();
        initConfig();
        hasInit = true;
        onAfter();
    }

    public void setInitResult(boolean initResult) {
        this.isInitResult = initResult;
    }

    public boolean isInitResult() {
        return isInitResult;
    }

    private void initConfig() {
        long startT = System.currentTimeMillis();
        ConfigInterface.Factory.create(URLS).initConfig();
        ChatDot.dotMethodCostTime("globalConfig", startT);
    }

    public void addSingleListener(Listener listener) {
        // Locks on the class object, the same lock both notify loops hold.
        synchronized (ConfigManager.class) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners are not removed here, so one still registered hears onBefore at every init.
     */
    private void onBefore() {
        try {
            synchronized (ConfigManager.class) {
                for (Listener listener : listeners) {
                    if (listener != null) {
                        listener.onBefore();
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onBefore:", e);
        }
    }

    private void onAfter() {
        try {
            // When the last load did not succeed, listeners stay registered and are notified at
            // the next init that succeeds.
            if (!this.isInitResult) return;
            synchronized (ConfigManager.class) {
                Iterator<Listener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    Listener listener = iterator.next();
                    if (listener != null) {
                        listener.onAfter();
                    }
                    // Removed after its onAfter call, so each listener hears onAfter once; one
                    // that throws stops the loop, stays in the list, and leaves later listeners
                    // unnotified.
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onAfter:", e);
        }
    }

}

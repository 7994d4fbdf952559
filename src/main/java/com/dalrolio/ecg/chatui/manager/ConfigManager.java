package com.dalrolio.ecg.chatui.manager;

import com.dalrolio.chatservice.config.ChatSetting;

/** The chat UI's limits from the chat's global config: how many system messages a system channel keeps. */
public class ConfigManager {
    private static final int DEFAULT_SYSTEM_MESSAGE_COUNT = 100;

    private static ChatSetting setting() {
        return com.dalrolio.chatservice.config.ConfigManager.getInstance().getChatSetting();
    }

    public static int getCountrySysMaxMessageCount() {
        ChatSetting setting = setting();
        return setting == null ? DEFAULT_SYSTEM_MESSAGE_COUNT : setting.getCountrySystemMessageCount();
    }

    public static int getAllianceSysMaxMessageCount() {
        ChatSetting setting = setting();
        return setting == null ? DEFAULT_SYSTEM_MESSAGE_COUNT : setting.getAllianceSystemMessageCount();
    }
}

package com.dalrolio.ecg.chatui.language;

/** The chat UI's texts by key (see LanguageKey), from the chat service's language table. */
public class LanguageManager {
    public static String getLangKey(String key) {
        return com.dalrolio.chatservice.model.LanguageManager.getLangByKey(key);
    }

    public static String getLangKey(String key, String... args) {
        return com.dalrolio.chatservice.model.LanguageManager.getLangByKey(key, args);
    }
}

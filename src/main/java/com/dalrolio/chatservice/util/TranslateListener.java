package com.dalrolio.chatservice.util;

/** A translation's end: the translated text, or null. */
public interface TranslateListener {
    void onTranslateFinish(String text);
}

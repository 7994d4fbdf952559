/*
 * Holds the text and target language of one translation request; Translate sends both and hands
 * the same entry back to the listener.
 */
package com.dalrolio.chatservice.translate;

/** A text to translate into a language. */
public class TranslateEntry {
    private final String message;
    private final String targetLang;

    public TranslateEntry(String message, String targetLang) {
        this.message = message;
        this.targetLang = targetLang;
    }

    public String getMessage() {
        return message;
    }

    public String getTargetLang() {
        return targetLang;
    }
}

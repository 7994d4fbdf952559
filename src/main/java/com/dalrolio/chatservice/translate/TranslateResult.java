package com.dalrolio.chatservice.translate;

/** A translation: the text, the language it was written in and the one it was translated into. */
public class TranslateResult {
    private final String message;
    private final String originalLang;
    private final String targetLang;

    public TranslateResult(String message, String originalLang, String targetLang) {
        this.message = message;
        this.originalLang = originalLang;
        this.targetLang = targetLang;
    }

    public String getMessage() {
        return message;
    }

    public String getOriginalLang() {
        return originalLang;
    }

    public String getTargetLang() {
        return targetLang;
    }
}

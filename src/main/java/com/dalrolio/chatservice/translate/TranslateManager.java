/*
 * Caches translations in memory by target language and text, so a text already translated into a
 * language is answered from the map instead of the service. The cache is filled only on success,
 * so a failed text is asked for again on the next call. Concurrent requests for the same uncached
 * text each reach the service.
 */
package com.dalrolio.chatservice.translate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Translations by text and target language, each asked of the translation service once. */
public class TranslateManager {
    private static final TranslateManager instance = new TranslateManager();
    private final Map<String, TranslateResult> cache = new ConcurrentHashMap<>();

    public static TranslateManager getInstance() {
        return instance;
    }

    /** The translation already made, or null. */
    public TranslateResult getTranslate(String text, String lang) {
        // The key is the language, a newline, then the text; the same form is used when storing.
        return text == null ? null : cache.get(lang + "\n" + text);
    }

    public void translate(final String text, final String lang, final Translate.Listener listener) {
        TranslateEntry entry = new TranslateEntry(text, lang);
        TranslateResult known = getTranslate(text, lang);
        if (known != null) {
            // A cache hit calls the listener at once on the caller's thread; a miss calls it later
            // from Translate's callback.
            listener.onTranslateComplete(entry, known);
            return;
        }
        Translate.request(entry, new Translate.Listener() {
            @Override
            public void onTranslateComplete(TranslateEntry entry, TranslateResult result) {
                cache.put(lang + "\n" + text, result);
                listener.onTranslateComplete(entry, result);
            }

            @Override
            public void onTranslateError(TranslateEntry entry) {
                listener.onTranslateError(entry);
            }
        });
    }
}

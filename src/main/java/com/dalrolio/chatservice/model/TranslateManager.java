/*
 * Turns the translation service's two callbacks into the older single callback. A completed
 * translation hands on the result's message text, and an error hands on null, so each answer
 * reaches the caller's onTranslateFinish once.
 */
package com.dalrolio.chatservice.model;

import com.dalrolio.chatservice.translate.Translate;
import com.dalrolio.chatservice.translate.TranslateEntry;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.chatservice.translate.TranslateResult;
import com.dalrolio.chatservice.util.TranslateListener;

/** A message's translation for the older callers: the translation service's answer as text (null when it failed). */
public class TranslateManager {
    private static final TranslateManager instance = new TranslateManager();

    public static TranslateManager getInstance() {
        return instance;
    }

    public void loadTranslation(MsgItem msgItem, final TranslateListener listener) {
        TranslateHelper.translate(msgItem, new Translate.Listener() {
            @Override
            public void onTranslateComplete(TranslateEntry entry, TranslateResult result) {
                listener.onTranslateFinish(result.getMessage());
            }

            @Override
            public void onTranslateError(TranslateEntry entry) {
                // Null is the only failure signal the older listener gets, so callers tell success
                // from failure by checking for it.
                listener.onTranslateFinish(null);
            }
        });
    }
}

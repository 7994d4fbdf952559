/*
 * A conversation row that reports itself as the system row and takes its title from a fixed
 * language key.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import android.text.Spannable;
import android.text.SpannableString;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.data.model.IConversation;

/** The system notices' row. */
public class SystemItem extends BaseConversationItem {
    public SystemItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }

    @Override
    public boolean isSystem() {
        return true;
    }

    @Override
    public Spannable getTitle() {
        // The title is looked up on each call and not stored.
        return new SpannableString(LanguageManager.getLangByKey("132519"));
    }
}

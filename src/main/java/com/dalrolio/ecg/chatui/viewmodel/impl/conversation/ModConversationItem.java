/*
 * Reuses BlockConversationItem's handling of a group of conversations and changes only the row
 * title, to the moderator text from LanguageManager.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import android.text.Spannable;
import android.text.SpannableString;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.List;

/** The one row standing for the chats with moderators. */
public class ModConversationItem extends BlockConversationItem {
    public ModConversationItem(List<IConversation> conversations) {
        super(conversations);
    }

    @Override
    public Spannable getTitle() {
        // Built anew on each call from the current text for KEY_MOD.
        return new SpannableString(LanguageManager.getLangKey(LanguageKey.KEY_MOD));
    }
}

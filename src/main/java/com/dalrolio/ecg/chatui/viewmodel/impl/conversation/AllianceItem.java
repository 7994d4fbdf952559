package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import android.text.Spannable;
import android.text.SpannableString;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class AllianceItem extends BaseConversationItem {

    public AllianceItem(IConversation conversation) {
        super(conversation);
    }

    public AllianceItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }

    @Override
    public Spannable getTitle() {
        return new SpannableString(LanguageManager.getLangKey("115000"));
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        if (avatarView != null) {
            avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_channel);
        }
    }

    @Override
    public boolean isAlliance() {
        return true;
    }
}

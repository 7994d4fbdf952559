package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import android.text.Spannable;
import android.text.SpannableString;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class BattleItem extends BaseConversationItem {

    public BattleItem(IConversation conversation) {
        super(conversation);
    }

    public BattleItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }

    @Override
    public Spannable getTitle() {
        return new SpannableString(getBattleTitle());
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        if (avatarView != null) {
            avatarView.setIconResource(R.drawable.ecgnc_icon_country_channel);
        }
    }

    public static String getBattleTitle() {
        if (ChatServiceController.isInAncientSencen()) {
            return LanguageManager.getLangByKey("138000");
        } else if (ChatServiceController.isInDragonSencen()) {
            return LanguageManager.getLangByKey("132229");
        }
        if (ChatServiceController.serverType == 15) {
            return LanguageManager.getLangByKey("138499");
        }
        if (ChatServiceController.serverType == 17) {
            return LanguageManager.getLangByKey("138500");
        }
        if (ChatServiceController.serverType == 9) {
            return LanguageManager.getLangByKey("165837");
        }
        if (ChatServiceController.getInstance().isInKingdomBattleField()) {
            return LanguageManager.getLangByKey("132228");
        }
        if (ChatServiceController.getInstance().needShowBattleTipLayout()) {
            return LanguageManager.getLangByKey("138039");
        }
        // 龙穴观战房间
        if (ChatServiceController.canEnterDragonObserverRoom()) {

            return LanguageManager.getLangByKey("132475");
        }
        if (ChatServiceController.isMysteriousSea()) {

            return LanguageManager.getLangByKey("9200774");
        }
        else {
            return LanguageManager.getLangByKey("138039");
        }
    }

    @Override
    public boolean isCountry() {
        return true;
    }
}

/*
 * Builds the press-and-hold menu for one message, adding items in a fixed order. Copy comes first,
 * then translate or show original, then at most one action for the message's kind, then
 * ACTION_SEND_MAIL, ACTION_SHIELD and ACTION_REPORT for messages from other players. Each item
 * carries one of the ACTION_ ids for the click handler and a title from LanguageManager.
 */
package com.dalrolio.chatservice.view;

import android.app.Activity;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.translate.TranslateHelper;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/** The actions a chat message offers when it is held: copy, translate, and what its sender and kind allow. */
public class ChatQuickActionFactory {
    public static final int ACTION_COPY = 1;
    public static final int ACTION_TRANSLATE = 2;
    public static final int ACTION_ORIGINAL = 3;
    public static final int ACTION_SEND_MAIL = 4;
    public static final int ACTION_SHIELD = 5;
    public static final int ACTION_REPORT = 6;
    public static final int ACTION_VIEW_REPORT = 7;
    public static final int ACTION_JOIN_ALLIANCE = 8;
    public static final int ACTION_ALLIANCE_HELP = 9;
    public static final int ACTION_VIEW_RALLY = 10;
    public static final int ACTION_VIEW_SHARE = 11;

    public static QuickAction createQuickAction(Activity activity, MsgItem msgItem) {
        QuickAction quickAction = new QuickAction(activity);
        // A message that hides the translate menu also gets no copy item.
        if (!msgItem.canNotShowTranslateQuickActionMenu()) {
            add(quickAction, ACTION_COPY, "132170");
        }
        if (TranslateHelper.isTranslateEnable(msgItem) && !msgItem.canNotShowTranslateQuickActionMenu()) {
            // A single item toggles: while the translation is shown it offers the original,
            // otherwise a translation.
            add(quickAction, msgItem.canShowTranslateMsg() ? ACTION_ORIGINAL : ACTION_TRANSLATE, msgItem.canShowTranslateMsg() ? "132172" : "132171");
        }
        // The else-if chain adds only the first matching kind; the rally and share items use the
        // same title key.
        if (msgItem.isBattleReport() || msgItem.isDetectReport()) {
            add(quickAction, ACTION_VIEW_REPORT, "132173");
        } else if (msgItem.isAllianceJoinMessage()) {
            add(quickAction, ACTION_JOIN_ALLIANCE, "115188");
        } else if (msgItem.isAllianceHelpMessage()) {
            add(quickAction, ACTION_ALLIANCE_HELP, "102528");
        } else if (msgItem.isRallyMessage() || msgItem.isNewRallyMsg()) {
            add(quickAction, ACTION_VIEW_RALLY, "132174");
        } else if (msgItem.isAllianceTaskMessage() || msgItem.isLotteryMessage() || msgItem.isAllianceTreasureMessage()) {
            add(quickAction, ACTION_VIEW_SHARE, "132174");
        }
        // Own messages and system messages get none of these three player actions.
        if (!msgItem.isSelfMsg() && !msgItem.isSystemMessage()) {
            add(quickAction, ACTION_SEND_MAIL, "132175");
            add(quickAction, ACTION_SHIELD, "132176");
            add(quickAction, ACTION_REPORT, "132177");
        }
        return quickAction;
    }

    private static void add(QuickAction quickAction, int actionId, String titleKey) {
        // Titles are looked up each time a menu is built.
        quickAction.addActionItem(new ActionItem(actionId, LanguageManager.getLangByKey(titleKey)));
    }
}

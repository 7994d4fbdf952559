/*
 * Performs the action a player picks from one message's quick-action menu. Copy, translate and
 * show original act locally on the clipboard or the text row. Every other action passes fields of
 * the MsgItem to GameAction. Each listener is bound to one item view and one message when it is
 * built, so each message needs its own instance. Action ids it does not know do nothing.
 */
package com.dalrolio.ecg.chatui.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.view.ChatQuickActionFactory;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;

import net.londatiga.android.QuickAction;

/** A message's chosen action (ChatQuickActionFactory): done here or handed to the game (GameAction). */
public class MessageActionClick implements QuickAction.OnActionItemClickListener {
    private final MessageItemView itemView;
    private final MsgItem msgItem;

    public MessageActionClick(MessageItemView itemView, MsgItem msgItem) {
        this.itemView = itemView;
        this.msgItem = msgItem;
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        switch (actionId) {
            case ChatQuickActionFactory.ACTION_COPY:
                ClipboardManager clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies msgItem.msg as plain text under the clip label "chat".
                clipboard.setPrimaryClip(ClipData.newPlainText("chat", msgItem.msg));
                break;
            case ChatQuickActionFactory.ACTION_TRANSLATE:
                // Translate and show original change only text rows; on any other item view these
                // actions do nothing.
                if (itemView instanceof MessageTextItemView) TextMessageHelper.setTranslateText((MessageTextItemView) itemView, msgItem);
                break;
            case ChatQuickActionFactory.ACTION_ORIGINAL:
                if (itemView instanceof MessageTextItemView) TextMessageHelper.setOriginText((MessageTextItemView) itemView, msgItem);
                break;
            case ChatQuickActionFactory.ACTION_SEND_MAIL:
                // Sending mail and shielding both identify the player by uid plus the display name
                // from getName.
                GameAction.sendMail(msgItem.uid, msgItem.getName());
                break;
            case ChatQuickActionFactory.ACTION_SHIELD:
                GameAction.shieldUser(msgItem.uid, msgItem.getName());
                break;
            case ChatQuickActionFactory.ACTION_REPORT:
                // Passes originalLang and the whole MsgItem along with the uid.
                GameAction.reportMessage(msgItem.uid, msgItem.originalLang, msgItem);
                break;
            case ChatQuickActionFactory.ACTION_VIEW_REPORT:
                // The same action opens a battle report for battle-report messages and a detect
                // report for every other message, both keyed by attachmentId.
                if (msgItem.isBattleReport()) GameAction.viewBattleReport(msgItem.getName(), msgItem.attachmentId);
                else GameAction.viewDetectReport(msgItem.getName(), msgItem.attachmentId);
                break;
            case ChatQuickActionFactory.ACTION_JOIN_ALLIANCE:
                // attachmentId is passed as the first argument, with the display name from
                // getName.
                GameAction.joinAlliance(msgItem.attachmentId, msgItem.getName());
                break;
            case ChatQuickActionFactory.ACTION_ALLIANCE_HELP:
                GameAction.showAllianceHelp(msgItem.msg);
                break;
            case ChatQuickActionFactory.ACTION_VIEW_RALLY:
                GameAction.viewRallyInfo(msgItem.attachmentId);
                break;
            case ChatQuickActionFactory.ACTION_VIEW_SHARE:
                // Share messages are told apart in order: lottery first, then alliance treasure,
                // which also passes msg; any other message falls to the alliance task share.
                if (msgItem.isLotteryMessage()) GameAction.viewLotteryShare();
                else if (msgItem.isAllianceTreasureMessage()) GameAction.viewAllianceTreasure(msgItem.msg);
                else GameAction.viewAllianceTaskShare();
                break;
            // Unknown action ids are ignored.
            default:
                break;
        }
    }
}

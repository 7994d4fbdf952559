/*
 * Handles a tap on a chat message bubble by dispatching on the kind of its MsgItem. Red packets go
 * to the red package handler and battle reports open the forum screen. Gold-coin, single-chat and
 * common system messages pass "showGameLink|" plus their action args to GameAction, and shared or
 * common game messages jump into the game and refresh their list row. Anything else opens a
 * quick-action popup anchored at the tapped view. Every failure inside the dispatch is caught and
 * logged, so a click never throws out to the view.
 */
package com.dalrolio.ecg.chatui.helper;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.chatservice.chatui.handler.HandlerManager;
import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.message.MessageExtra;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.view.ChatQuickActionFactory;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import net.londatiga.android.QuickAction;

public class MessageClick implements View.OnClickListener{

    private static final String TAG = "MessageClick";

    private MessageItemView itemView;

    private IMessage message;

    /**
     * Kept between clicks so the previous popup's item listener can be detached before a new popup
     * replaces it.
     */
    private QuickAction quickAction;

    private BaseQuickAdapter adapter;

    private BaseViewHolder holder;

    public MessageClick(BaseQuickAdapter adapter, BaseViewHolder holder, MessageItemView itemView, IMessage message){
        this.adapter = adapter;
        this.holder = holder;
        this.itemView = itemView;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        SDKLog.d(TAG, "onClick");
        onMessageClick(v, message);
    }

    private void onMessageClick(View v, IMessage message) {
        try {
            // An unsupported message is turned into an exception here so the catch at the end logs
            // it and nothing else runs.
            if(!ChatArgHelper.checkMessage(message)){
                throw new IllegalArgumentException("UnSupport message arg!!!");
            }
            // The cast assumes the wrapped object is a MsgItem; if it is not, the
            // ClassCastException lands in the same catch.
            MsgItem msgItem = (MsgItem) message.getMessage();
            if(msgItem.isRedPackageMessage()) {
                HandlerManager.getInstance().getRedPackageHandler().handleOnClick(v.getContext(), msgItem);
            } else if (msgItem.isAudioMessage()) {
                // audio messages are not handled by this click
            } else if (msgItem.isNewBattleReport()) {
                ServiceInterface.showForumActivity(2, ChatServiceController.hostActivity, msgItem.media);
            } else if (msgItem.isGoldCoinFountain()) {
                if (MsgItem.isSupportGoldCoin()) {
                    GameAction.onGoldCoinFountain("showGameLink|" + msgItem.actionArgs, msgItem.post);
                }
            } else if (msgItem.isSingleChatCommon()) {
                if (MsgItem.isSupportSingleChatCommon()) {
                    GameAction.onSingleChatCommon("showGameLink|" + msgItem.actionArgs, msgItem.post);
                }
            } else if (msgItem.isCommonSys()) {
                if (MsgItem.isSupportCommon()) {
                    // Common system messages use the gold-coin fountain entry point, with the same
                    // argument format as the branches above.
                    GameAction.onGoldCoinFountain("showGameLink|" + msgItem.actionArgs, msgItem.post);
                }
            } else if (CommonMessageHelper.isCommonMessage(msgItem) || CommonMessageHelper.isGameShare(msgItem)) {
                MessageExtra.gotoGame(v.getContext(), msgItem);
                // The row is refreshed after gotoGame. Adapter and holder may be null, and then no
                // refresh happens; getLayoutPosition gives the row's position in the current
                // layout.
                if(adapter != null && holder != null) {
                    int position = holder.getLayoutPosition();
                    adapter.refreshNotifyItemChanged(position);
                }
            } else {
                Activity activity = ChatServiceController.getCurrentActivity();
                // The popup needs a live activity window; with none, or while it is finishing, the
                // click does nothing.
                if(activity == null || activity.isFinishing()){
                    return;
                }
                // A tap while the soft keyboard is open does not open the popup.
                if(isSoftKeyBoardShow(activity)){
                    return;
                }
                if (quickAction != null) {
                    quickAction.setOnActionItemClickListener(null);
                }
                // A fresh popup is built for each tap; its actions go to MessageActionClick for
                // this item, and currentTextView records the anchor view.
                quickAction = ChatQuickActionFactory.createQuickAction(activity, msgItem);
                quickAction.setOnActionItemClickListener(new MessageActionClick(itemView, msgItem));
                quickAction.currentTextView = v;
                quickAction.show(v);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onMessageClick", e);
        }
    }

    /**
     * Only the two chat activities can report the keyboard state; any other activity is treated as
     * having it hidden.
     */
    private boolean isSoftKeyBoardShow(Activity activity) {
        if (activity instanceof ChatActivity) {
            return ((ChatActivity) activity).isSoftKeyBoardShow();
        } else if (activity instanceof ChatMainActivity) {
            return ((ChatMainActivity) activity).isSoftKeyBoardShow();
        }
        return false;
    }
}

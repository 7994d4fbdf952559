package com.dalrolio.chatservice.controller;

import android.app.Activity;
import android.content.Intent;

import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.listener.ChatUI;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.chatservice.view.ChatActivity;

/** The chat's entry points for the game. */
public class ServiceInterface {
    /**
     * Opens the chat on the channel of this type (0 kingdom/country, 1 alliance): the new chat UI
     * while the game has it switched on, else the older chat screen. rememberPosition is kept for
     * the game's calls; the older screen keeps no list positions. Each entry from the game counts
     * for the civility reminder shown on every chat entry.
     */
    public static void showChatActivity(Activity activity, int channelType, boolean rememberPosition) {
        MaskWordManager.enterChatForGame();
        ChatUI chatUI = ChatUIManager.enableChatUI() ? ChatUIManager.getInstance().getChatUI() : null;
        if (chatUI != null) {
            chatUI.showChatActivity(activity, channelType);
            return;
        }
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CHANNEL_TYPE, channelType);
        activity.startActivity(intent);
    }

    /** The chat screen in front is closed (the game screen comes back). */
    public static void clearActivityStack() {
        Activity activity = ChatServiceController.currentActivity;
        ChatServiceController.currentActivity = null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** A battle report's forum post (type 2): the forum is the game's, which opens the post named. */
    public static void showForumActivity(int type, Activity activity, String postId) {
        ChatServiceController.doHostAction("showForum", "", String.valueOf(type), postId, true);
    }

    /** The sticker store is the game's: the action goes to the game, whose screen comes back. */
    public static void showEmojSubscribActivity(Activity activity) {
        ChatServiceController.currentActivity = activity;
        ChatServiceController.doHostAction("showEmojSubscribe", "", "", "", true);
    }
}

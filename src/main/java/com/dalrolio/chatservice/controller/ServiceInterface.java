package com.dalrolio.chatservice.controller;

import android.app.Activity;
import android.content.Intent;

import com.dalrolio.chatservice.view.ChatActivity;

/** The chat's entry points for the game. */
public class ServiceInterface {
    /**
     * Opens the chat screen on the channel of this type (0 kingdom/country, 1 alliance).
     * rememberPosition is kept for the game's calls; the older screen keeps no list positions.
     */
    public static void showChatActivity(Activity activity, int channelType, boolean rememberPosition) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_CHANNEL_TYPE, channelType);
        activity.startActivity(intent);
    }
}

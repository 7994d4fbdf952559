/*
 * Opens the single-chat screen from another activity and, when that screen is left, reopens the
 * list it came from. Each showChatActivity overload ends in the five-argument form. That form
 * packs the conversation id, the type, whether the caller is the game activity, and an origin flag
 * into the Intent extras. The origin flag is either passed in or derived from the caller's
 * activity class by getFlagFrom. onChatActivityBack later reads the same flag values to pick which
 * list activity to start, but only for chats opened from the game activity.
 */
package com.dalrolio.ecg.chatui.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.view.MsgListActivity;
import com.dalrolio.ecg.chatui.activity.BlockConversationActivity;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatFriendActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.activity.GroupListActivity;
import com.dalrolio.ecg.chatui.activity.ModConversationActivity;
import com.dalrolio.ecg.chatui.lib.R;

public class ChatActivityManager {
    private static final String TAG = "ChatActivityManager";

    /**
     * Origin codes carried in the "flg_from" extra; getFlagFrom produces them from the caller's
     * class and onChatActivityBack maps them back to an activity to reopen.
     */
    private static final int FLAG_FROM_CHAT_MAIN = 0;
    private static final int FLAG_FROM_EMAIL_LIST = 1;
    private static final int FLAG_FROM_MOD_LIST = 2;
    private static final int FLAG_FROM_BLOCK_LIST = 3;
    private static final int FLAG_FROM_FRIEND_LIST = 4;
    private static final int FLAG_FROM_GROUP_LIST = 5;

    /**
     * Derives both the game flag and the origin from the calling context, e.g. a
     * ModConversationActivity caller gives flagFrom 2.
     */
    public static void showChatActivity(Context context, String conversationId, int conversationType) {
        showChatActivity(context, conversationId, conversationType, isFromGame(context), getFlagFrom(context));
    }

    public static void showChatActivity(Context context, String conversationId, int conversationType, int flagFrom) {
        showChatActivity(context, conversationId, conversationType, isFromGame(context), flagFrom);
    }

    /**
     * Only an Activity context can launch here, because the transition override is an Activity
     * method; any other context is logged and ignored. Exceptions from building or starting the
     * Intent are caught and logged rather than thrown to the caller.
     */
    public static void showChatActivity(Context context, String conversationId, int conversationType, boolean isFromGame, int flagFrom) {
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, ChatActivity.class);
                // REORDER_TO_FRONT brings an existing ChatActivity in the task forward instead of
                // stacking a second instance on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("conversation_id", conversationId);
                intent.putExtra("conversation_type", conversationType);
                intent.putExtra("flag_game", isFromGame);
                intent.putExtra("flg_from", flagFrom);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                SDKLog.d(TAG, "showChatActivity not support.");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "showChatActivity", e);
        }
    }
    /**
     * Reopens the origin list after leaving a chat, but only while the activity is alive and not
     * finishing, and only when the chat was opened from the game activity.
     */
    public static void onChatActivityBack(Activity activity, int conversationType, String conversationId, int flagFrom, boolean isFromGame) {
        SDKLog.e(TAG,"onChatActivityBack conversationType:"+conversationType+", conversationId:"+conversationId+", flagFrom:"+flagFrom+", flagFame:"+isFromGame);
        if(activity == null || activity.isFinishing()) {
            return;
        }
        if(!isFromGame) {
            return;
        }
        // Conversation type 0 goes to the main screen whatever the origin, and the main screen is
        // opened with type 999; the email-list flag and any unknown flag reopen nothing.
        if(FLAG_FROM_CHAT_MAIN == flagFrom || 0 == conversationType) {
            ChatMainActivity.showActivity(activity, 999);
        } else if(FLAG_FROM_EMAIL_LIST == flagFrom){
            // nothing is reopened for the email list
        } else if(FLAG_FROM_MOD_LIST == flagFrom){
            ModConversationActivity.showActivity(activity);
        } else if(FLAG_FROM_BLOCK_LIST == flagFrom){
            BlockConversationActivity.showActivity(activity);
        } else if(FLAG_FROM_FRIEND_LIST == flagFrom){
            ChatFriendActivity.showActivity(activity);
        } else if(FLAG_FROM_GROUP_LIST == flagFrom){
            GroupListActivity.showActivity(activity);
        }
    }

    /**
     * Compares by identity against the activity UIManager reports; any exception from that lookup
     * counts as not-from-game.
     */
    private static boolean isFromGame(Context context) {
        boolean isFromGame = false;
        try {
            isFromGame = context == UIManager.getGameActivity();
        } catch (Exception e) {
            isFromGame = false;
        }
        return isFromGame;
    }

    /**
     * Falls back to 0 when the caller matches none of the listed activities, which is the same
     * value as FLAG_FROM_CHAT_MAIN, so an unlisted caller is treated as coming from the chat main
     * screen.
     */
    private static int getFlagFrom(Context context) {
        int flagFrom = 0;
        if(context instanceof ChatMainActivity) {
            flagFrom = FLAG_FROM_CHAT_MAIN;
        } else if(context instanceof MsgListActivity) {
            flagFrom = FLAG_FROM_EMAIL_LIST;
        } else if(context instanceof ModConversationActivity) {
            flagFrom = FLAG_FROM_MOD_LIST;
        } else if(context instanceof BlockConversationActivity) {
            flagFrom = FLAG_FROM_BLOCK_LIST;
        } else if(context instanceof ChatFriendActivity) {
            flagFrom = FLAG_FROM_FRIEND_LIST;
        } else if(context instanceof GroupListActivity) {
            flagFrom = FLAG_FROM_GROUP_LIST;
        }
        return flagFrom;
    }
}

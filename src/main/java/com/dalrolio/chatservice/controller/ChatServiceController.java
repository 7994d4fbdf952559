package com.dalrolio.chatservice.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.view.ChatFragment;

import org.json.JSONObject;

/** The chat's state shared with the game: its host screen, the shown chat screen and channel. */
public class ChatServiceController {
    private static final ChatServiceController instance = new ChatServiceController();

    /** The game screen, set by it so the chat can return to it. */
    public static Activity hostActivity;
    public static Class<?> hostClass;
    /** The chat screen in front, or null. */
    public static Activity currentActivity;

    private static int currentChannelType = 0;
    private static ChatFragment chatFragment;

    public static ChatServiceController getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /** 0 kingdom/country, 1 alliance. */
    public static int getCurrentChannelType() {
        return currentChannelType;
    }

    public static void setCurrentChannelType(int channelType) {
        currentChannelType = channelType;
    }

    /** The chat fragment of the chat screen, or null while none is shown. */
    public static ChatFragment getChatFragment() {
        return chatFragment;
    }

    public static void setChatFragment(ChatFragment fragment) {
        chatFragment = fragment;
    }

    /**
     * Hands an action to the game, to run when its screen is back (setActionAfterResume), and
     * brings the game screen to the front over the chat.
     */
    public static void doHostAction(String action, String userName, String uid, String attachmentId, boolean returnToChat) {
        JniController.getInstance().excuteJNIVoidMethod("setActionAfterResume",
                new Object[] {action, userName, uid, attachmentId, returnToChat});
        Activity activity = getCurrentActivity();
        if (activity != null && hostClass != null) {
            activity.startActivity(new Intent(activity, hostClass)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    /** The app's version name (the manifest's versionName), or null when it cannot be read. */
    public static String getApplicationVersionName() {
        try {
            android.content.Context context = com.dalrolio.chatservice.chatui.mamager.UIManager.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.w("ChatServiceController", "version name", e);
            return null;
        }
    }

    /** Hands the newest message of a channel to the game. */
    public void postLatestChatMessage(MsgItem msgItem) {
        if (msgItem == null) return;
        try {
            JSONObject info = new JSONObject()
                    .put("channelType", msgItem.channelType)
                    .put("uid", msgItem.uid)
                    .put("name", msgItem.name)
                    .put("msg", msgItem.msg)
                    .put("createTime", msgItem.createTime);
            JniController.getInstance().excuteJNIVoidMethod("postChatLatestInfo", new Object[] {info.toString()});
        } catch (Exception e) {
            Log.w("ChatServiceController", "Latest message", e);
        }
    }
}

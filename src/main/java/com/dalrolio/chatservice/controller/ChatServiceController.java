package com.dalrolio.chatservice.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.net.WebSocketManager;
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
    /** Set while the chat hands the screen back to the game. */
    public static boolean isReturningToGame;
    /** Random rooms (global, local) may be chatted in; the country chat runs on the battle server. */
    public static boolean randomChatEnable = true;
    public static boolean isBattleChatEnable;
    /** Whether a country message needs a name the player chose, and whether the player has one. */
    public static boolean name_check_enable;
    public static boolean nameNicked = true;
    /** How a one-to-one chat was opened: 0 plainly, 1 with a moderator, 2 drifting bottle, 3 nearby. */
    public static int contactMode;
    /** The castle level a player needs to open red packages; the player's level and the level chat needs. */
    public static int redEnvelopesCastleLevel;
    public static int userLevel = Integer.MAX_VALUE;
    public static int chatRestrictLevel;
    public static boolean isNewMailListEnable = true;
    /** The kind of server the player is on (9, 15, 17: event servers with their own battle chat). */
    public static int serverType;
    /** The game's new-year season: SVIP messages wear the new-year bubble. */
    public static boolean isNewYearStyleMsg;

    private static int currentChannelType = 0;
    private static ChatFragment chatFragment;

    public static ChatServiceController getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /** System messages carry the system icon in the chat's rows. */
    public static boolean canShowSysIconInAdapter() {
        return true;
    }

    /** The chat shows the kingdom channel or its system notices. */
    public static boolean isInCountryOrSysCountryChannel() {
        return currentChannelType == ChannelManager.CHANNEL_TYPE_COUNTRY || currentChannelType == ChannelManager.CHANNEL_TYPE_COUNTRY_SYS;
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

    public static boolean isChatRestrictForLevel() {
        return userLevel < chatRestrictLevel;
    }

    public static int getChatRestrictLevel() {
        return chatRestrictLevel;
    }

    public static boolean isModContactMode() {
        return contactMode == 1;
    }

    public static boolean isDriftingBottleContactMode() {
        return contactMode == 2;
    }

    public static boolean isNearbyContactMode() {
        return contactMode == 3;
    }

    /** Where the player is in the game, as the game answers by name (no answer: not there). */
    private static boolean askGame(String question) {
        return Boolean.TRUE.equals(JniController.getInstance().excuteJNIMethod(question, null));
    }

    public static boolean isEatChickenBattle() {
        return askGame("isEatChickenBattle");
    }

    public static boolean isInAncientSencen() {
        return askGame("isInAncientSencen");
    }

    public static boolean isInDragonSencen() {
        return askGame("isInDragonSencen");
    }

    public static boolean canEnterDragonObserverRoom() {
        return askGame("canEnterDragonObserverRoom");
    }

    public static boolean isMysteriousSea() {
        return askGame("isMysteriousSea");
    }

    public boolean isInKingdomBattleField() {
        return askGame("isInKingdomBattleField");
    }

    public boolean needShowBattleTipLayout() {
        return askGame("needShowBattleTipLayout");
    }

    /** The chat server has a battle room for the player. */
    public boolean needShowBattleFieldChannel() {
        return !TextUtils.isEmpty(WebSocketManager.getInstance().getRoomId(7));
    }

    /** Where toasts show, below the chat's action bar (pixels). */
    public int getToastPosY() {
        return currentActivity == null ? 0 : (int) (currentActivity.getResources().getDisplayMetrics().density * 48);
    }

    /** Hands an action to the game and brings the game screen back. */
    public static void doHostAction(String action, String userName, String uid, String attachmentId, boolean returnToChat) {
        JniController.getInstance().excuteJNIVoidMethod("setActionAfterResume", new Object[]{action, userName, uid, attachmentId, returnToChat});
        Activity activity = currentActivity != null ? currentActivity : hostActivity;
        if (activity != null && hostClass != null) {
            isReturningToGame = true;
            activity.startActivity(new Intent(activity, hostClass).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }
}

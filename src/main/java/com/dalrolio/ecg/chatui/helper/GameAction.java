/*
 * Routes chat-UI actions to the host game through JniController. Most navigation actions end in
 * doHostAction. It queues a named action with three string arguments and a return flag on the
 * native side through setActionAfterResume, then brings the host activity forward through
 * showGameActivity so the host can run it. Moderation, report and group methods call native
 * methods directly. Where they restrict or report, they also record the result in UserManager
 * under a numeric type. The get and is methods unbox native return values for callers such as
 * HornMessageHelper. setCurrentConversationToGame keeps the native, controller and list-manager
 * current channel in step.
 */
package com.dalrolio.ecg.chatui.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatListUIManager;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class GameAction {

    private static final String TAG = "GameAction";
    /**
     * Required first pipe-separated token of the params string read by onSingleChatCommon and
     * onGoldCoinFountain; any other first token is rejected.
     */
    public static final String SHOW_GAME_LINK = "showGameLink";
    public static final String SHOW_EQUIP_URL = "ShowEquip";

    //--------------- startChat ---------------
    public static void setCurrentConversationToGame(String conversationId, int conversationType) {
        // -1 is passed when the caller has no list position; it is forwarded unchanged to
        // ChatListUIManager.setCurrentConversation.
        setCurrentConversationToGame(conversationId, conversationType, -1);
    }

    public static void setCurrentConversationToGame(String conversationId, int conversationType, int position) {
        try {
            int channelType = WrapUtils.wrapChannelType(conversationId, conversationType);
            SDKLog.d(TAG, "setCurrentConversationToGame conversationId: " + conversationId + ", channelType:" + channelType);
            // The derived channel type is overridden to 6 only when both the switch is on and
            // ChatListUIManager.isCreateSenesGroup reports true for this conversation.
            if (SwitchManager.isEnable("launch_group_chat_from_room") && ChatListUIManager.isCreateSenesGroup(conversationType, conversationId)) {
                channelType = 6;
            }
            // The native side, the controller and the list manager all receive the same channel
            // value, in this order. An exception at any step is logged, and the later steps are
            // skipped, so the three can disagree.
            JniController.getInstance().excuteJNIVoidMethod("postCurChannel", new Object[]{channelType});
            ChatServiceController.setCurrentChannelType(channelType);
            ChatListUIManager.getInstance().setCurrentConversation(conversationType, conversationId, position);
        } catch (Exception e) {
            Log.e(TAG, "setCurrentConversationToGame err:" + e);
        }
    }
    //--------------- startChat ---------------

    public static void banMessage() {
    }

    public static void inviteJoinAlliance(String playerName, String allianceId) {

        // doHostAction takes its strings positionally as (action, userName, uid, attachmentId), so
        // here the player name fills the userName slot and the alliance id fills the uid slot.
        doHostAction("inviteJoinAlliance", playerName, allianceId, "", true);

    }

    public static void joinAlliance(String allianceId, String allianceName) {
        doHostAction("joinAlliance", allianceId, allianceName, "", true);
    }

    public static void joinAllianceClick() {
        doHostAction("joinAllianceBtnClick", "", "", "", true);

    }

    public static void sendMail(String uid, String playerName) {
        // With the new mail list enabled, ChatActivity opens in-process with type 3 and the app
        // stays in chat; otherwise the host game handles sendMail.
        if (ChatServiceController.isNewMailListEnable) {
            ChatActivity.showActivity(ChatServiceController.getCurrentActivity(), uid, 3);
        } else {
            doHostAction("sendMail", uid, playerName, "", true);
        }
    }

    public static void shieldUser(String shieldPlayerId, String shieldPlayerName) {
        // The native call goes first, then the uid is added to the local restrict list under type
        // 1, which unShieldUser removes again.
        JniController.getInstance().excuteJNIVoidMethod("shieldPlayer", new Object[]{shieldPlayerId});
        UserManager.getInstance().addRestrictUser(shieldPlayerId, 1);
    }

    public static void unShieldUser(String shieldPlayerId, String shieldPlayerName) {
        JniController.getInstance().excuteJNIVoidMethod("unShieldPlayer", new Object[]{shieldPlayerId, shieldPlayerName});
        UserManager.getInstance().removeRestrictUser(shieldPlayerId, 1);
    }

    public static void unBanMessage(String uid, boolean forNotice) {

        // forNotice picks both the native method and the restrict type, 6 instead of 2; banPlayer
        // uses the same pairing, so ban and unban stay symmetric.
        if (forNotice) {
            JniController.getInstance().excuteJNIVoidMethod("unBanPlayerNotice", new Object[]{uid});
            UserManager.getInstance().removeRestrictUser(uid, 6);
        } else {
            JniController.getInstance().excuteJNIVoidMethod("unBanPlayer", new Object[]{uid});
            UserManager.getInstance().removeRestrictUser(uid, 2);
        }

    }

    public static void showPlayer(String uid, String playerName) {

        // Checked in the order mod, drifting bottle, nearby, and the first true mode wins. With
        // none active, the action stays "showPlayerInfo"; in mod mode it becomes
        // "showPlayerInfo@mod".
        String postfix = "";
        if (ChatServiceController.isModContactMode()) {
            postfix = "@mod";
        } else if (ChatServiceController.isDriftingBottleContactMode()) {
            postfix = "@driftingbottle";
        } else if (ChatServiceController.isNearbyContactMode()) {
            postfix = "@nearby";
        }
        doHostAction("showPlayerInfo" + postfix, uid, playerName, "", true);

    }

    public static void viewBattleReport(String playerName, String reportUid) {
        // The report uid travels in the attachmentId slot and the player name in userName, while
        // uid is left empty.
        doHostAction("viewBattleReport", playerName, "", reportUid, true);
    }

    public static void viewDetectReport(String playerName, String reportUid) {
        doHostAction("viewDetectReport", playerName, "", reportUid, true);
    }

    public static void showEquipment(String attachment) {
        doHostAction("showEquipment", "", "", attachment, true);
    }

    public static void showAllianceHelp(String msg) {
        doHostAction("showAllianceHelp", "", "", msg, false);
    }

    public static void buyChatBubble() {
        doHostAction("buyChatBg", "", "", "", false);

    }

    public static void viewFirstKill(String attachment) {
        try {
            // An empty attachment throws here, and the catch below only logs it, so no host action
            // is sent.
            if (TextUtils.isEmpty(attachment)) {
                throw new IllegalArgumentException("attachmentId is null!!!");
            }
            JSONObject root = JSON.parseObject(attachment);
            String type = "";
            // Nothing is sent without a non-empty "dialog" value. Three listed values open
            // showKnightFarm. Otherwise a "msgarr" of exactly 2 or 3 entries sends its entry at
            // index 1, e.g. {"dialog":"x","msgarr":["a","b"]} sends "b". Any other shape sends
            // nothing.
            if (root != null && root.containsKey("dialog")) {
                type = root.getString("dialog");
                if (TextUtils.isEmpty(type)) {
                    return;
                }
                if (type.equals("170169") || type.equals("170170") || type.equals("170171")) {
                    doHostAction("showKnightFarm", "", "", "", false);
                } else {
                    if (root.containsKey("msgarr")) {
                        JSONArray mstArr = root.getJSONArray("msgarr");
                        if (mstArr != null && (mstArr.size() == 2 || mstArr.size() == 3)) {
                            doHostAction("showMonsterFirstKill", "", "", mstArr.getString(1), false);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "viewFirstKill", e);
        }
    }

    public static void viewVipLottery(String data) {
        String action = "";
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray array = JSON.parseArray(data);
                // Only the first array element is used. On a parse error, an empty array or empty
                // data, action stays "" and viewVipGiftBox is still sent.
                if (array != null && array.size() > 0) {
                    action = array.getString(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        doHostAction("viewVipGiftBox", "", "", action, false);
    }

    public static void showGamePopupView(int position, String showGameUrl) {
        // The position is stringified into the uid slot, and the URL goes in the attachmentId
        // slot.
        doHostAction("showGamePopupView", "", String.valueOf(position), showGameUrl, true);
    }

    public static void showRealNameAuthView() {
        doHostAction("showRealNameAuthView", "", "", "", false);
    }

    public static void reportMessage(String uid, String language, MsgItem item) {

        // The report goes to the native side first, then a top-anchored toast is shown at the
        // controller's Y offset, and the item is recorded as report content type 4.
        JniController.getInstance().excuteJNIVoidMethod("reportPlayerChatContent", new Object[]{uid, language});
        final Toast toast = Toast.makeText(ChatServiceController.getCurrentActivity(), LanguageManager.getLangByKey("105394"), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, ChatServiceController.getInstance().getToastPosY());
        toast.show();
        UserManager.getInstance().addReportContent(item, 4);

    }

    /**
     * Hands an action to the host game and switches back to the game activity.
     * @param action
     * @param userName
     * @param uid
     * @param attachmentId
     * @param returnToChat
     */
    public static void doHostAction(String action, String userName,
                                    String uid, String attachmentId, boolean returnToChat) {
        // Defaults isShowChatDialog to false, so the slide-in-from-left transition is used.
        doHostAction(action, userName, uid, attachmentId, returnToChat, false);
    }


    /**
     * Hands an action to the host game and switches back to the game activity.
     * @param action
     * @param userName
     * @param uid
     * @param attachmentId
     * @param returnToChat
     * @param isShowChatDialog selects the slide-in-from-right transition
     */
    public static void doHostAction(String action, String userName,
                                    String uid, String attachmentId, boolean returnToChat, boolean isShowChatDialog) {
        LogUtil.printVariablesWithFuctionName(Log.INFO, TAG, "action", action, "attachmentId", attachmentId,
                "returnToChat", returnToChat);
        try {
            // The action must be queued before the host activity is started so the host finds it
            // on resume. If this call throws, the activity switch below is skipped and the
            // exception is only logged.
            JniController.getInstance().excuteJNIVoidMethod("setActionAfterResume", new Object[]{action, userName, uid, attachmentId, returnToChat});
            Activity activity = ChatServiceController.getCurrentActivity();
            showGameActivity(activity, isShowChatDialog);
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }

    public static void showGameActivity(Activity activity, boolean isShowChatDialog) {
        LogUtil.printVariablesWithFuctionName(Log.INFO, "chatservice.view");
        // The returning flag is set and the service activity stack cleared before the host starts.
        // CLEAR_TOP with SINGLE_TOP brings an existing host instance to the front instead of
        // stacking a new one.
        ChatServiceController.isReturningToGame = true;
        ServiceInterface.clearActivityStack();
        Intent intent = new Intent(activity, ChatServiceController.hostClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // overridePendingTransition only affects the transition when called right after
        // startActivity, so it follows it here.
        if (!isShowChatDialog) {
            activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else {
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_fast);
        }
    }

    public static void onSingleChatCommon(String params, int pos) {
        try {
            if (StringUtils.isEmpty(params)) {
                throw new IllegalArgumentException("ActionArgs is null!!!");
            }

            SDKLog.d(TAG, "onSingleChatCommon args:" + params + "post:" + pos);

            // Expects "showGameLink|args"; the pipe is escaped because split takes a regex. For
            // "showGameLink|abc|x", aArgs[1] is "abc" and later segments are ignored. With no
            // second segment, the index access throws and is logged by the catch.
            String[] aArgs = params.split("\\|");
            if (aArgs.length < 1) {
                throw new IllegalArgumentException("Parse args failed!");
            }

            if (StringUtils.isEmpty(aArgs[0]) || !SHOW_GAME_LINK.equals(aArgs[0])) {
                throw new IllegalArgumentException("First Args not game link!");
            }
            if (StringUtils.isEmpty(aArgs[1])) {
                throw new IllegalArgumentException("ActionArgs is null!");
            }

            SDKLog.d(TAG, "onSingleChatCommon actionArgs:" + aArgs[1]);

            // The link type is dropped; the position is passed as a separate argument.
            doHostAction("showGamePopupView", "", String.valueOf(pos), aArgs[1], false);
        } catch (Exception e) {
            SDKLog.e(TAG, "onSingleChatCommon click failed!", e);
        }
    }


    /**
     * Parses params exactly like onSingleChatCommon and sends the same showGamePopupView action;
     * only the log text differs, and a missing second segment throws a NullPointerException
     * instead, which the same catch absorbs.
     */
    public static void onGoldCoinFountain(String params, int pos) {
        try {
            if (TextUtils.isEmpty(params)) {
                throw new IllegalArgumentException("ActionArgs is null!!!");
            }

            SDKLog.d(TAG, "onGoldCoinFountain args:" + params + "post:" + pos);

            String[] aArgs = params.split("\\|");
            if (aArgs.length < 1) {
                throw new IllegalArgumentException("Parse args failed!");
            }

            if (StringUtils.isEmpty(aArgs[0]) || !SHOW_GAME_LINK.equals(aArgs[0])) {
                throw new IllegalArgumentException("First Args not game link!");
            }
            if (StringUtils.isEmpty(aArgs[1])) {
                throw new NullPointerException("ActionArgs is null!");
            }

            SDKLog.d(TAG, "onGoldCoinFountain actionArgs:" + aArgs[1]);

            // The link type is dropped; the position is passed as a separate argument.
            doHostAction("showGamePopupView", "", String.valueOf(pos), aArgs[1], false);
        } catch (Exception e) {
            SDKLog.e(TAG, "onGoldCoinFountain click failed!", e);
        }
    }

    public static void reportUserPhoto(String uid) {
        JniController.getInstance().excuteJNIVoidMethod("reportCustomHeadImg", new Object[]{uid});
        final Toast toast = Toast.makeText(ChatServiceController.getCurrentActivity(), LanguageManager.getLangByKey("105781"), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, ChatServiceController.getInstance().getToastPosY());
        toast.show();
        // After the native report and toast, the uid is added to the restrict list under type 3.
        UserManager.getInstance().addRestrictUser(uid, 3);

    }

    public static void reportTranslateOptiminze(MsgItem item) {
        // Sends the original and translated language and text of the item to the native side, then
        // records the item as report content type 5.
        JniController.getInstance().excuteJNIVoidMethod("translateOptimize", new Object[]{"notunderstand", item.originalLang, item.translatedLang, item.msg, item.translateMsg});
        final Toast toast = Toast.makeText(ChatServiceController.getCurrentActivity(), LanguageManager.getLangByKey("105398"), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, ChatServiceController.getInstance().getToastPosY());
        toast.show();
        UserManager.getInstance().addReportContent(item, 5);
    }

    public static void banPlayer(String uid, int time, String reason, boolean forNotice) {
        if (forNotice) {
            JniController.getInstance().excuteJNIVoidMethod("banPlayerNoticeByIndex", new Object[]{uid, time, reason});
            UserManager.getInstance().addRestrictUser(uid, 6);
        } else {
            JniController.getInstance().excuteJNIVoidMethod("banPlayerByIndex", new Object[]{uid, time, reason});
            UserManager.getInstance().addRestrictUser(uid, 2);
        }

    }

    public static void viewRallyInfo(String msgId) {
        doHostAction("viewRallyInfo", "", "", msgId, true);
    }

    public static void viewLotteryShare() {
        doHostAction("viewLotteryShare", "", "", "", true);
    }

    public static void viewAllianceTaskShare() {
        doHostAction("viewAllianceTaskShare", "", "", "", true);
    }

    public static void getRedPackageStatus(String id) {
        JniController.getInstance().excuteJNIVoidMethod("getRedPackageStatus", new Object[]{id});
    }

    public static void pickRedPackage(MsgItem item) {
        // With the new red-package UI, the detail opens in-process and is labelled with the action
        // name; otherwise the host game handles the attachment id.
        if (RedPackageManager.isNewUIEnable()) {
            RedPackageManager.showRedPackageDetail(ChatServiceController.getCurrentActivity(), item, "pickRedPackage");
        } else {
            doHostAction("pickRedPackage", "", "", item.attachmentId, true);
        }
    }

    public static void viewRedPackage(MsgItem item) {
        if (RedPackageManager.isNewUIEnable()) {
            RedPackageManager.showRedPackageDetail(ChatServiceController.getCurrentActivity(), item, "viewRedPackage");
        } else {
            doHostAction("viewRedPackage", "", "", item.attachmentId, true);
        }
    }

    public static void viewAllianceTreasure(String msg) {
        doHostAction("viewAllianceTreasure", "", "", msg, true);
    }

    public static void gotoCoordinate(String x, String y) {
        // The x coordinate fills the userName slot and y the uid slot, and returnToChat is false.
        doHostAction("gotoCoordinate", x, y, "", false);
    }

    public static void createGroup(String groupName, ArrayList<String> selectUsers) {
        // The group name is passed twice, and the member list is turned into one uid string by
        // UserManager.
        JniController.getInstance().excuteJNIVoidMethod("createChatRoom", new Object[]{groupName, UserManager.getInstance().createUidStr(selectUsers), groupName, "", 0});
    }

    public static void renameGroup(String chatRoomId, String newGroupName) {
        JniController.getInstance().excuteJNIVoidMethod("modifyChatRoomName", new Object[]{chatRoomId, newGroupName});
    }

    public static void addMembers(String chatRoomId, ArrayList<String> members) {
        // Names and uids are both built from the same members list.
        JniController.getInstance().excuteJNIVoidMethod("inviteChatRoomMember", new Object[]{chatRoomId, UserManager.getInstance().createNameStr(members), UserManager.getInstance().createUidStr(members)});
    }

    public static void quitGroup(String chatRoomId) {
        JniController.getInstance().excuteJNIVoidMethod("quitChatRoom", new Object[]{chatRoomId});
    }

    public static int getHornBanedTime() {
        // The cast unboxes the native result. HornMessageHelper treats 0 as "no horn ban".
        return (Integer) JniController.getInstance().excuteJNIMethod("getHornBanedTime", null);
    }

    public static int isHornEnough() {
        // HornMessageHelper reads the result as follows: 0 means a free horn, a positive value is
        // the coin price, and a negative value means refuse.
        return (Integer) JniController.getInstance().excuteJNIMethod("isHornEnough", null);
    }

    public static boolean isCornEnough(int corn) {
        return (Boolean) JniController.getInstance().excuteJNIMethod("isCornEnough", new Object[]{corn});
    }

    public static void showEmojSubscribActivity() {
        try {
            // Reads the controller's currentActivity field directly rather than
            // getCurrentActivity; any exception is only logged.
            ServiceInterface.showEmojSubscribActivity(ChatServiceController.currentActivity);
        } catch (Exception ex) {
            LogUtil.printException(ex);
        }
    }

    public static void commonMessageClick(String attachmentId) {
        doHostAction("commonMessageClick", "", "", attachmentId, true);
    }
}

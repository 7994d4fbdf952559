// Stand-in for the native game engine's JNI bridge (the C++ engine is not rebuilt here).
// Each call only keeps the value it was given, where the engine would read it. The JNI functions
// of stubs/engine-native hand their calls to engineCall.
package org.cocos2dx.ext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Native {
    /** The calls the engine's JNI functions received, in order: "name" or "name:arg,arg". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Object> answers = new ConcurrentHashMap<String, Object>();

    public static volatile String fromCountry;
    public static volatile String parseRegisterId;
    public static volatile boolean requestPermissionsReady;
    public static volatile String latestChatInfo;
    /** Branch's referring parameters, by key. */
    public static final Map<String, String> branchValues = new ConcurrentHashMap<String, String>();
    /** The push registrations: "id,reason" (GCM), "channelId,userId,reason" (Baidu), the id (ADM, FCM). */
    public static volatile String gcmRegisterId, baiduRegisterId, admRegisterId, fcmRegisterId;

    public static void nativeSetFromCountry(String country) {
        fromCountry = country;
    }

    public static void nativeSetParseRegisterId(String registerId) {
        parseRegisterId = registerId;
    }

    public static void nativeSetIsRequestPermissionsReady(boolean ready) {
        requestPermissionsReady = ready;
    }

    public static void postChatLatestInfo(String info) {
        latestChatInfo = info;
    }

    /** The chat's action for the game's screen to run when it is back, noted as "setActionAfterResume:action,user,uid,attachment,returnToChat". */
    public static void setActionAfterResume(String action, String userName, String uid, String attachmentId, boolean returnToChat) {
        engineCall("setActionAfterResume", new Object[] {action, userName, uid, attachmentId, returnToChat});
    }

    /** The game's notification centre: an event and its JSON, noted as "postNotification:name,json". */
    public static void postNotification(String name, String json) {
        engineCall("postNotification", new Object[] {name, json});
    }

    public static void nativeSetBranchValue(String key, String value) {
        branchValues.put(key, value);
    }

    public static void nativeSetGcmRegisterIdWithreason(String registerId, String reason) {
        gcmRegisterId = registerId + "," + reason;
    }

    public static void nativeSetBaiduRegisterIdWithReason(String channelId, String userId, String reason) {
        baiduRegisterId = channelId + "," + userId + "," + reason;
    }

    public static void nativeSetADMRegisterId(String registerId) {
        admRegisterId = registerId;
    }

    public static void nativeSetFcmRegisterId(String registerId) {
        fcmRegisterId = registerId;
    }

    /** The chat's answer to the game's translate(text, chatTag, tag): chatTag, tag, translation, original language. */
    public static final List<String> translations = Collections.synchronizedList(new ArrayList<String>());

    public static void onTranslateResult(String chatTag, String tag, String translation, String originalLang) {
        translations.add(chatTag + "," + tag + "," + translation + "," + originalLang);
    }

    /** A share's result for the game: result 1 success, 2 failure, 3 cancel; the share type. */
    public static void notifyShareResult(int result, int type) {
        engineCall("notifyShareResult", new Object[] {result, type});
    }

    /** The chat's horn checks: the ban's time left (0: none), what a horn costs (0: the player has one; coins), whether the coins are there. */
    public static Integer getHornBanedTime() {
        Object answer = engineCall("getHornBanedTime", new Object[0]);
        return answer == null ? 0 : (Integer) answer;
    }

    public static Integer isHornEnough() {
        Object answer = engineCall("isHornEnough", new Object[0]);
        return answer == null ? 0 : (Integer) answer;
    }

    public static Boolean isCornEnough(int corn) {
        Object answer = engineCall("isCornEnough", new Object[] {corn});
        return answer == null ? Boolean.FALSE : (Boolean) answer;
    }

    /** A horn the player sends through the game: noted as "sendHornMessage:text,usePoint,sendTime". */
    public static void sendHornMessage(String text, boolean usePoint, String sendLocalTime) {
        engineCall("sendHornMessage", new Object[] {text, usePoint, sendLocalTime});
    }

    /** The chat's blocks of a player and its chat rooms made through the game, noted as "name:arg,arg". */
    public static void shieldPlayer(String uid) {
        engineCall("shieldPlayer", new Object[] {uid});
    }

    public static void unShieldPlayer(String uid, String name) {
        engineCall("unShieldPlayer", new Object[] {uid, name});
    }

    public static void createChatRoom(String memberNames, String memberUids, String roomName, String info, int type) {
        engineCall("createChatRoom", new Object[] {memberNames, memberUids, roomName, info, type});
    }

    public static void modifyChatRoomName(String roomId, String name) {
        engineCall("modifyChatRoomName", new Object[] {roomId, name});
    }

    public static void inviteChatRoomMember(String roomId, String memberNames, String memberUids) {
        engineCall("inviteChatRoomMember", new Object[] {roomId, memberNames, memberUids});
    }

    public static void quitChatRoom(String roomId) {
        engineCall("quitChatRoom", new Object[] {roomId});
    }

    /** The chat asks the state of a red package the player opened; the game answers with ECGNaviteAdapter.notifyRedPackageStatus. */
    public static void getRedPackageStatus(String redPackageId) {
        engineCall("getRedPackageStatus", new Object[] {redPackageId});
    }

    /** The name of a game item (by its xml id) as the game shows it: what a test set (answer "getNameById"), else none. */
    public static String getNameById(String xmlId) {
        return (String) engineCall("getNameById", new Object[] {xmlId});
    }

    /** A JNI function's call: noted, and answered with what the engine holds for that name (null: none). */
    public static Object engineCall(String name, Object[] args) {
        StringBuilder call = new StringBuilder(name);
        for (int i = 0; i < args.length; i++) call.append(i == 0 ? ":" : ",").append(args[i]);
        received.add(call.toString());
        return answers.get(name);
    }

    /** Sets what the engine answers to a query from now on (null: the plain default again). */
    public static void answer(String name, Object value) {
        if (value == null) answers.remove(name);
        else answers.put(name, value);
    }
}

/*
 * Sends chat messages typed by the local player and shows the confirm dialog used when sending is
 * refused. A public send call builds a MsgItem from the text, with adjusted @-mention positions
 * and a sequence number. It queues the item on the channel as a local dummy message, then routes
 * it by channel type, horn flag and feature switches to either the websocket senders or native
 * methods called through JniController. check runs first on every send and can stop it with a
 * toast or the nickname dialog. mPreviousSendTime, written after a send finishes routing, is what
 * check's interval test reads. The dialog helpers put a full-screen layout into an AlertDialog
 * after showing it.
 */
package com.dalrolio.ecg.chatui.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.DriftingBottleContent;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGUtils;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.util.ChannelUtils;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.chatservice.util.MessageUtils;
import com.dalrolio.ecg.chatui.lib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class MessageManager {
    private static final String TAG = MessageManager.class.getSimpleName();
    /**
     * Wall-clock millis of the last send that got through routing without an exception. It starts
     * at 0, so the first interval check passes.
     */
    public long mPreviousSendTime;

    /**
     * Returns the one shared instance. The holder class below is loaded on first call, so creation
     * is lazy, and the JVM's class initialization makes it happen once even across threads.
     */
    public static MessageManager getInstance() {
        return Instance.instance;
    }

    private MessageManager() {
    }

    /**
     * Initialization-on-demand holder: instance is built when this class is first touched, which
     * only getInstance does.
     */
    private static class Instance {
        public static final MessageManager instance = new MessageManager();
    }

    /**
     * Sending needs both the send switch on and no level-based chat restriction for the current
     * player.
     */
    public boolean isSendEnable() {
        return SwitchManager.isEnable("ecg_chat_send_enable") && !ChatServiceController.isChatRestrictForLevel();
    }

    /**
     * Returns an empty hint when sending is allowed. If the send switch is off, it returns that
     * message. Otherwise the block comes from the level restriction, and the localized text gets
     * the restriction level as a string argument.
     */
    public String getSendHint() {
        if (isSendEnable())
            return "";
        else if (SwitchManager.isDisable("ecg_chat_send_enable"))
            return LanguageManager.getLangByKey("9711104");
        else
            return LanguageManager.getLangByKey("132135", ChatServiceController.getChatRestrictLevel() + "");

    }

    /**
     * The emoji is sent as ordinary text, its unicode string, with msgType 303 and no horn or at
     * data.
     */
    public void sendEmoji(ChatChannel chatChannel, Emoji currentEmoji) {
        sendMessage(chatChannel, currentEmoji.getUnicode(), 303, false, false);
    }

    public void sendMessage(ChatChannel chatChannel, String msgText) {
        sendMessage(chatChannel, msgText, 0, false, false);
    }

    public void sendMessageWithAt(ChatChannel chatChannel, String msgText, List<InputAtContent> inputAtList) {
        sendMessageWithAt(chatChannel, msgText, 0, false, false, inputAtList);
    }

    /**
     * Horn messages use msgType 6 and isHornMessage true. usePoint is passed through to the
     * routing and to the horn native calls.
     */
    public void sendHornMessage(ChatChannel chatChannel, String msgText, boolean usePoint) {
        sendMessage(chatChannel, msgText, 6, true, usePoint);
    }

    public void sendHornMessageWithAt(ChatChannel chatChannel, String msgText, List<InputAtContent> inputAtList, boolean usePoint) {
        sendMessageWithAt(chatChannel, msgText, 6, true, usePoint, inputAtList);
    }


    /**
     * Both private overloads funnel into the six-argument sendMessage, this one with a null at
     * list, which getAtList turns into an empty list.
     */
    private void sendMessage(ChatChannel chatChannel, String msgText, int msgType, boolean isHornMessage, boolean usePoint) {
        sendMessage(chatChannel, msgText, msgType, isHornMessage, usePoint, null);
    }

    private void sendMessageWithAt(ChatChannel chatChannel, String msgText, int msgType, boolean isHornMessage, boolean usePoint, List<InputAtContent> inputAtList) {
        sendMessage(chatChannel, msgText, msgType, isHornMessage, usePoint, inputAtList);
    }

    /**
     * Builds the outgoing MsgItem and the at JSON, then hands both to the routing overload. Any
     * exception, including a failed check, is logged and the message is dropped without reaching
     * the channel.
     */
    private void sendMessage(ChatChannel channel, String msgText, int msgType, boolean isHornMessage, boolean usePoint, List<InputAtContent> inputAtList) {
        try {
            // check has already shown its own toast or dialog when it fails; the throw only jumps
            // to the catch below.
            if (!check(channel))
                throw new IllegalArgumentException("Check send message failed!!!");
            // Must run before the JSON below is built: getAtList changes the same InputAtContent
            // objects, so the serialized at data carries the shifted positions. The text sent is
            // the one they point into: runs of blank lines become one line break.
            List<InputAtContent> atList = getAtList(msgText, inputAtList);
            msgText = msgText.replaceAll("(\\n){2,}", "\n");
            // One timestamp serves as sendLocalTime and createTime, and it is what the server
            // calls receive as the send time.
            int sendLocalTime = TimeManager.getInstance().getCurrentTime();
            int channelType = channel.channelType;
            String fromUser = UserManager.getInstance().getCurrentUserId();
            final MsgItem msgItem = new MsgItem(fromUser, true, true, channelType, msgType, msgText, sendLocalTime);
            // The item starts in sendState 0; other code is expected to change it once the server
            // answers.
            msgItem.sendState = 0;
            msgItem.createTime = sendLocalTime;

            // The at list is attached only for channel types that support at-messages, but the at
            // JSON below is still built either way.
            if (MessageUtils.isSupportAtMessage(channelType)) {
                msgItem.inputAtList = atList;
            }

            // A private-mail channel whose resolved uid is the sender's own marks the item with
            // post 999999. sendMsgToStandaloneServer turns that back into 0 before it goes out.
            if (channelType == 2
                    && msgItem.post == 0
                    && ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID).equals(fromUser)) {
                msgItem.post = 999999;
            }

            msgItem.initUserForSendedMsg();
            // For every type but 2, the new item takes the last listed message's sequenceId plus
            // one. For example, last 41 gives 42. An empty or null list leaves sequenceId as
            // MsgItem sets it.
            if (channel.msgList != null && channel.msgList.size() > 0 &&
                    channelType != 2) {
                //只处理联盟，国家，群聊
                MsgItem item = channel.msgList.get(channel.msgList.size() - 1);
                if (item != null) {
                    msgItem.sequenceId = item.sequenceId + 1;
                }
            }

            // Queued in sendingMsgList before routing, so the item is tracked even if a later step
            // throws.
            channel.sendingMsgList.add(msgItem);
            final String inputAtContentJSON;
            // Serializes the filtered atList. An empty string means "no at", and the websocket
            // senders test for that.
            if (!atList.isEmpty()) {
                inputAtContentJSON = JSON.toJSONString(atList);
            } else {
                inputAtContentJSON = "";
            }
            sendMessage(channel, msgItem, isHornMessage, usePoint, inputAtContentJSON);
        } catch (Exception e) {
            // Failures are only logged; the caller gets no result or exception.
            LogUtil.printException(e);
        }
    }

    /**
     * Adds the dummy message to the channel, notifies listeners and tracks the send, then picks a
     * transport. Random chat goes to the websocket only while randomChatEnable is on. In battle
     * chat on type 0, horns go through native code and the rest through the websocket.
     * Non-websocket, non-nearby channels go to native code. The remaining horns go to native code,
     * and everything else goes to the websocket.
     */
    private void sendMessage(ChatChannel channel, MsgItem msgItem, boolean isHornMessage, boolean usePoint, String inputAtContentJSON) {
        try {
            // Runs before addDummyMsg, so its empty-list test sees the channel as it was before
            // this message.
            printNearBy(channel);
            channel.addDummyMsg(msgItem);
            channel.getTimeNeedShowMsgIndex();
            MessageWrapper.notifyMessageSend(channel, msgItem);
            trackSendAction(channel.channelType, isHornMessage, usePoint, msgItem);
            // For drifting-bottle mail this is JSON wrapping the text, not the text itself.
            String sendMessageText = getMessage(channel, msgItem);
            // When randomChatEnable is off, no branch sends anything, though the dummy message and
            // tracking above have already happened.
            if (ChannelUtils.isRandomChat(channel.channelType)) {
                if (ChatServiceController.randomChatEnable) {
                    sendMsgToStandaloneServer(channel, sendMessageText, isHornMessage, usePoint, msgItem.sendLocalTime, msgItem.post, msgItem.media, inputAtContentJSON);
                }
            } else if (ChatServiceController.isBattleChatEnable && channel.channelType == 0) {
                // Battle chat on type 0 splits by horn flag even when the type would otherwise
                // count as a websocket channel.
                if (isHornMessage) {
                    //战场发号角走jni
                    sendMsg2Server(channel, sendMessageText, isHornMessage, usePoint, msgItem.sendLocalTime, msgItem.post, msgItem.media, inputAtContentJSON);
                } else {
                    //战场发notice的消息走原web服
                    sendMsgToStandaloneServer(channel, sendMessageText, isHornMessage, usePoint, msgItem.sendLocalTime, msgItem.post, msgItem.media, inputAtContentJSON);
                }
            } else if (!WebSocketManager.isSendFromWebSocket(channel.channelType) && !channel.isNearbyChannel()) {
                // Horn and usePoint are forced false here, so a horn on a non-websocket,
                // non-nearby channel reaches native code as a normal message.
                sendMsg2Server(channel, sendMessageText, false, false, msgItem.sendLocalTime, msgItem.post, msgItem.media, inputAtContentJSON);
            } else if (isHornMessage) {
                // Only reached when the channel sends over the websocket or is nearby; horns still
                // take the native path.
                sendMsg2Server(channel, sendMessageText, isHornMessage, usePoint, msgItem.sendLocalTime, msgItem.post, msgItem.media, inputAtContentJSON);
            } else {
                sendMsgToStandaloneServer(channel, sendMessageText, false, false, msgItem.sendLocalTime, msgItem.post, msgItem.media, inputAtContentJSON);
            }


            // These run only if no earlier step threw. mPreviousSendTime then starts the next send
            // interval.
            pintMessageSend(channel);
            mPreviousSendTime = System.currentTimeMillis();
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }


    /**
     * Sends through WebSocketManager by channel type. Types 0, 1, 11 and random chat use the at
     * variant when the at JSON is non-empty. Type 2 goes as a user message with a status. Any
     * other type sends nothing.
     */
    private void sendMsgToStandaloneServer(ChatChannel channel, String messageText, boolean isHornMessage, boolean usePoint, int sendLocalTime, int post, String media, String inputAtContentJSON) {
        if (channel.channelType == 0) {
            if (TextUtils.isEmpty(inputAtContentJSON)) {
                WebSocketManager.getInstance().sendRoomMsg(messageText, sendLocalTime, channel, post, media);
            } else {
                WebSocketManager.getInstance().sendRoomMsgWithAt(messageText, sendLocalTime, channel, post, media, inputAtContentJSON);
            }
        } else if (channel.channelType == 7) {
            // Type 7 always uses the plain room send, so at data built for it is not sent.
            WebSocketManager.getInstance().sendRoomMsg(messageText, sendLocalTime, channel, post, media);
        } else if (channel.channelType == 1 ||
                ChannelUtils.isRandomChat(channel.channelType) || channel.channelType == 11) {
            if (TextUtils.isEmpty(inputAtContentJSON)) {
                WebSocketManager.getInstance().sendRoomMsg(messageText, sendLocalTime, channel, post, media);
            } else {
                WebSocketManager.getInstance().sendRoomMsgWithAt(messageText, sendLocalTime, channel, post, media, inputAtContentJSON);
            }
        } else if (channel.channelType == 2) {
            // The recipient is the uid resolved from the channel ID, not from the current mail.
            String opponentUid = ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID);
            // Turns the self-mail marker set in sendMessage back to 0, so the server only ever
            // gets the post the caller chose.
            if (post == 999999) {
                post = 0;
            }
            // 0: normal, 1: mod, 2: drifting bottle, 3: nearby
            int status = 0;
            // With the switch on, status comes from the channel's own flags, checked in order:
            // mod, then drifting bottle, then nearby.
            if (SwitchManager.isEnable("ecg_chat_mod_msg_op_android")) {
                if (channel.isModChannel())
                    status = 1;
                else if(channel.isDriftingBottleChannel()) {
                    status = 2;
                } else if (channel.isNearbyChannel()) {
                    status = 3;
                }
            } else {
                // With the switch off, status comes from the current mail's opponentUid suffix, or
                // from the controller's contact mode when there is no mail or uid.
                LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "UserManager.getInstance().getCurrentMail().opponentUid", UserManager.getInstance().getCurrentMail() != null ? UserManager.getInstance().getCurrentMail().opponentUid : null, "UserManager.getInstance().getCurrentMail() != null", UserManager.getInstance().getCurrentMail() != null);
                if (UserManager.getInstance().getCurrentMail() != null && StringUtils.isNotEmpty(UserManager.getInstance().getCurrentMail().opponentUid)) {
                    Log.d("ChatServiceController", "onCreate: " + status);
                    LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "opponentUid", UserManager.getInstance().getCurrentMail().opponentUid);
                    // For example, an opponentUid ending in "@mod" gives status 1; one without any
                    // of the three suffixes keeps 0.
                    if (UserManager.getInstance().getCurrentMail().opponentUid.endsWith("@mod")) {
                        status = 1;
                        Log.d("ChatServiceController", "onCreate: +CHANNEL_ID_POSTFIX_MOD" + status);
                    } else if (UserManager.getInstance().getCurrentMail().opponentUid.endsWith("@driftingbottle")) {
                        status = 2;
                    } else if (UserManager.getInstance().getCurrentMail().opponentUid.endsWith("@nearby")) {
                        status = 3;
                    }
                } else {
                    Log.d("ChatServiceController", "onCreate: ++else+++++CHANNEL_ID_POSTFIX_MOD" + status);
                    // Contact mode is read only when there is no current mail with a non-empty
                    // opponentUid.
                    if (ChatServiceController.isModContactMode()) {
                        status = 1;
                        Log.d("ChatServiceController", "onCreate: ++else+++++CHANNEL_ID_POSTFIX_MOD" + status);
                    } else if (ChatServiceController.isDriftingBottleContactMode()) {
                        status = 2;
                    } else if (ChatServiceController.isNearbyContactMode()) {
                        status = 3;
                    }
                }
            }
            LogUtil.printVariablesWithFuctionName(Log.DEBUG, "chatservice.debug", "sendmsg", status);
            // The type 2 user send takes no at data and no media.
            WebSocketManager.getInstance().sendUserMsg(opponentUid, sendLocalTime, messageText, status, post);
        }
    }

    /**
     * Native-side dispatch by channel type. Types 6, 3, 11, 2, 0, 7 and 1 each have a sender; any
     * other type, random chat included, is logged and not sent.
     */
    private void sendMsg2Server(ChatChannel channel, String messageText, boolean isHornMessage, boolean usePoint, int sendLocalTime, int post, String media, String inputAtContentJSON) {

        LogUtil.printVariablesWithFuctionName(Log.INFO, "chatservice.msg", "channelType", channel.channelType, "messageText", messageText, "isHornMessage", isHornMessage, "usePoint", usePoint, "sendLocalTime", sendLocalTime, "post", post, "media", media, "atUids", inputAtContentJSON);
        if (channel.channelType == 6) {
            sendCustomChatMsg2Server(channel, messageText, isHornMessage, usePoint, sendLocalTime, post, media, inputAtContentJSON);
        } else if (channel.channelType == 3 || channel.channelType == 11) {
            sendGroupMessageToServer(channel, messageText, isHornMessage, usePoint, sendLocalTime, post, media, inputAtContentJSON);
        } else if (channel.channelType == 2) {
            sendUserMessageToServer(channel, messageText, isHornMessage, usePoint, sendLocalTime, post, media);
        } else if (channel.channelType == 0 || channel.channelType == 7) {
            sendCountryMessageToServer(channel, messageText, isHornMessage, usePoint, sendLocalTime, post, media);
        } else if (channel.channelType == 1) {
            sendAllianceMessageToServer(channel, messageText, isHornMessage, usePoint, sendLocalTime, post, media);
        }
    }

    /***
     * m客服消息走seever
     * The custom chat is a one-to-one chat with the player its channel names.
     * **/
    private void sendCustomChatMsg2Server(ChatChannel channel, String messageText, boolean isHornMessage, boolean usePoint, int sendLocalTime, int post, String media, String inputAtContentJSON) {
        // Returns quietly if there is no channel or channel ID.
        if (channel == null || TextUtils.isEmpty(channel.channelID))
            return;

        String uid = ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID);
        // Unlike the private-mail path, this user send always carries status 0 and does pass
        // media.
        WebSocketManager.getInstance().sendUserMsg(uid, sendLocalTime, messageText, 0, post, media);
    }

    private void sendGroupMessageToServer(ChatChannel channel, String messageText, boolean isHornMessage, boolean usePoint, int sendLocalTime, int post, String media, String inputAtContentJSON) {
        if (channel == null || (channel.channelType != 3 && channel.channelType != 11))
            return;
        // Two flags derived from post for the native call. For example, post 15 gives (true,
        // false), 303 gives (false, true), and any other value gives (false, false).
        boolean isAuthorityNormal = post == 15;
        boolean isAuthorityVisible = post == 303;
        // With the custom websocket on, the message goes over the websocket and the at JSON picks
        // the call. The native call below takes no at data and no media.
        if (ECGUtils.customWebSocketEnable()) {
            if (TextUtils.isEmpty(inputAtContentJSON)) {
                WebSocketManager.getInstance().roomGroupSendMsg(channel.channelID, messageText, post, media, sendLocalTime);
            } else {
                WebSocketManager.getInstance().sendRoomMsgWithAt(messageText, sendLocalTime, channel, post, media, inputAtContentJSON);
            }
        } else {
            JniController.getInstance().excuteJNIVoidMethod("sendChatRoomMsg", new Object[]{
                    channel.channelID,
                    messageText,
                    Integer.toString(sendLocalTime),
                    isAuthorityNormal,
                    isAuthorityVisible});
        }
    }

    /**
     * Builds the native mail send from the current mail. The uid is resolved from the mail's
     * opponentUid, not from the channel.
     */
    private void sendUserMessageToServer(ChatChannel channel, String messageText, boolean isHornMessage, boolean usePoint, int sendLocalTime, int post, String media) {
        if (channel == null || channel.channelType != 2)
            return;
        String uid = UserManager.getInstance().getCurrentMail().opponentUid;
        uid = ChannelManager.getInstance().getActualUidFromChannelId(uid);
        String allianceId = "";
        String allianceFlag = "";
        String playerName = UserManager.getInstance().getCurrentMail().opponentName;

        // Mail to oneself swaps in a localized display name and the sender's alliance ID;
        // otherwise allianceId stays empty. allianceFlag is always empty.
        if (uid.equals(UserManager.getInstance().getCurrentUserId())) {
            playerName = LanguageManager.getLangByKey("105564");
            allianceId = UserManager.getInstance().getCurrentUser().allianceId;
        }

        int type = 0;
        boolean isModChannel = false;
        boolean isDriftingBottleChannel = false;
        // The mod and drifting-bottle tests use the mail's raw opponentUid suffix, before it is
        // resolved.
        if (UserManager.getInstance().getCurrentMail() != null && StringUtils.isNotEmpty(UserManager.getInstance().getCurrentMail().opponentUid)) {
            if (UserManager.getInstance().getCurrentMail().opponentUid.endsWith("@mod")) {
                isModChannel = true;
            } else if (UserManager.getInstance().getCurrentMail().opponentUid.endsWith("@driftingbottle")) {
                isDriftingBottleChannel = true;
            }
        }

        // Mod wins over drifting bottle, which wins over post. For example, a mod chat with post
        // 15 gives 39, a mod chat with post 0 gives 23, and a plain mail with post 303 gives 45.
        if (ChatServiceController.isModContactMode() || isModChannel) {
            type = post == 15 ? 39 : 23;
        } else if (ChatServiceController.isDriftingBottleContactMode() || isDriftingBottleChannel) {
            type = 43;
        } else if (post == 15) {
            type = 37;
        } else if (post == 303) {
            type = 45;
        }
        JniController.getInstance().excuteJNIVoidMethod("sendMailMsg", new Object[]{
                playerName,
                allianceFlag,
                messageText,
                allianceId,
                UserManager.getInstance().getCurrentMail().mailUid,
                UserManager.getInstance().getCurrentMail().isCurChannelFirstVisit,
                type,
                Integer.toString(sendLocalTime),
                uid});
    }

    /**
     * Country and type 7 sends through native code. Plain messages carry room IDs, and horns take
     * one of two native methods.
     */
    private void sendCountryMessageToServer(ChatChannel channel, String messageText, boolean isHornMessage, boolean usePoint, int sendLocalTime, int post, String media) {
        if (channel == null || (channel.channelType != 0 && channel.channelType != 7))
            return;
        if (!isHornMessage) {
            // The second argument is 0 here and 1 in the alliance sender; otherwise the two calls
            // have the same shape.
            JniController.getInstance().excuteJNIVoidMethod("sendChatMessage", new Object[]{
                    messageText,
                    0,
                    Integer.toString(sendLocalTime),
                    post,
                    media,
                    WebSocketManager.getInstance().getRoomId(channel.channelType),
                    WebSocketManager.getInstance().getExtraRoomId(channel.channelType)});
        } else {
            // In battle chat, the horn call also carries the room and extra room IDs for this
            // channel type.
            if (ChatServiceController.isBattleChatEnable) {
                JniController.getInstance().excuteJNIVoidMethod("sendOriginalServerHornMessage", new Object[]{
                        messageText,
                        usePoint,
                        WebSocketManager.getInstance().getRoomId(channel.channelType),
                        WebSocketManager.getInstance().getExtraRoomId(channel.channelType),
                        Integer.toString(sendLocalTime)});
            } else {
                JniController.getInstance().excuteJNIVoidMethod("sendHornMessage", new Object[]{
                        messageText,
                        usePoint,
                        Integer.toString(sendLocalTime)});
            }
            // After a horn, one of two first-use flags in ConfigManager is cleared, chosen by
            // usePoint.
            if (usePoint == false) {
                com.dalrolio.chatservice.model.ConfigManager.isFirstUserHorn = false;
            } else {
                com.dalrolio.chatservice.model.ConfigManager.isFirstUserCornForHorn = false;
            }
        }
    }

    /**
     * Same native call as a plain country message, with 1 as the second argument.
     */
    private void sendAllianceMessageToServer(ChatChannel channel, String messageText, boolean isHornMessage, boolean usePoint, int sendLocalTime, int post, String media) {
        if (channel == null || channel.channelType != 1)
            return;
        JniController.getInstance().excuteJNIVoidMethod("sendChatMessage", new Object[]{
                messageText,
                1,
                Integer.toString(sendLocalTime),
                post,
                media,
                WebSocketManager.getInstance().getRoomId(channel.channelType),
                WebSocketManager.getInstance().getExtraRoomId(channel.channelType)});
    }


    /* 处理 at 消息:
    shifts the at positions past runs of blank lines as the text will be once each run is one line
    break, and returns the non-null entries of inputAtList */
    private List<InputAtContent> getAtList(String inputMessage, List<InputAtContent> inputAtList) {
        // Finds each run of two or more consecutive '\n' characters. Lines holding spaces, or
        // "\r\n" pairs, do not form a run, matching the replaceAll in sendMessage.
        Pattern p = Pattern.compile("(\\n){2,}");
        Matcher m = p.matcher(inputMessage);
        List<int[]> runs = new ArrayList<>();
        // Each run is kept as its start index in the typed text and its length.
        while (m.find()) {
            runs.add(new int[]{m.start(), m.group().length()});
        }

        // Start positions are changed in place on the caller's objects. Running this again on the
        // same list would shift them a second time.
        if (inputAtList != null) {
            for (InputAtContent inputAtContent : inputAtList) {
                if (inputAtContent != null) {
                    // Each run before the @ (in the text as typed) loses all but one character.
                    int inputAtContentStartPos = inputAtContent.getStartPos();
                    int shift = 0;
                    for (int[] run : runs) {
                        // Example: in "hi\n\n\n@Bob" the run starts at 2 with length 3, and the @
                        // at 5 lies past it, so shift is 2 and the @ moves to 3, its place in
                        // "hi\n@Bob".
                        if (inputAtContentStartPos > run[0]) {
                            shift += run[1] - 1;
                        }
                    }
                    inputAtContent.setStartPos(inputAtContentStartPos - shift);
                }
            }
        }

        // The returned list drops null entries and keeps order; a null inputAtList yields an empty
        // list, never null.
        List<InputAtContent> returnList = new ArrayList<>();
        if (inputAtList != null) {
            for (int index = 0; index < inputAtList.size(); index++) {
                InputAtContent content = inputAtList.get(index);
                if (content != null) {
                    returnList.add(content);
                }
            }
        }
        return returnList;
    }

    /**
     * DriftingBottle 模式消息解析
     */
    public String getMessage(ChatChannel channel, MsgItem item) {
        // Only a drifting-bottle private-mail channel changes the text. It becomes
        // DriftingBottleContent JSON with type 0, and every other channel gets item.msg as is.
        if (channel.channelType == 2) {
            if (channel.isDriftingBottleChannel()) {
                try {
                    DriftingBottleContent content = new DriftingBottleContent();
                    content.setText(item.msg);
                    content.setType(0);
                    return JSON.toJSONString(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Also the fallback when building the JSON throws a JSONException.
        return item.msg;
    }


    /**
     * Returns false when sending must not go ahead. The interval test sits last in the condition,
     * so its toast appears only for an otherwise valid channel.
     */
    public boolean check(ChatChannel channel) {
        if (channel == null || channel.channelType < 0 || TextUtils.isEmpty(channel.channelID) || !isSendIntervalValid()) {
            Log.d(TAG, "sendMessage channel is null!!!");
            return false;
        }

        // The nickname check comes after the interval check and shows the rename dialog instead of
        // a toast.
        if (isChatRestrict(channel.channelType)) {
            showChatRestrictConfirm(LanguageManager.getLangByKey("132130"));
            return false;
        }
        return true;
    }

    /**
     * At-messages are tracked under one event. Other sends get a page-view name built from
     * suffixes.
     */
    public void trackSendAction(int channelType, boolean isHornMessage, boolean usePoint, MsgItem msgItem) {
        if (msgItem.inputAtList != null && msgItem.inputAtList.size() > 0) {
            LogUtil.trackATplayers("at_send");
        } else {
            // isByUser holds for post 0, 15 or 6. Any other post, including the 999999 self-mail
            // marker, drops the "-by_user" suffix.
            boolean isByUser = msgItem.post == 0 || msgItem.post == 15 || msgItem.post == 6;
            boolean isWebSocket = WebSocketManager.isSendFromWebSocket(channelType);
            // Example: channel type 0, post 0, websocket, no horn, usePoint false and not audio
            // gives "SendMessage-0-by_user-ws".
            LogUtil.trackPageView("SendMessage-" + channelType + (isByUser ? "-by_user" : "") + (isHornMessage ? "-horn" : "") + (isWebSocket ? "-ws" : "") + (usePoint ? "-resend" : "") + (msgItem.isAudioMessage() ? "-audio" : ""));
        }
    }

    /**
     * Only types 7 and 0 can be restricted, and only while name checking is on. The player is then
     * blocked until nameNicked is true.
     */
    private boolean isChatRestrict(int channelType) {
        if (ChatServiceController.name_check_enable &&
                (channelType == 7 | channelType == 0)) {
            return !ChatServiceController.nameNicked;
        }
        return false;
    }

    /**
     * The gap must be strictly greater than sendInterval. With an interval of 1000 ms, a send 1000
     * ms after the last one is refused and one 1001 ms after is allowed.
     */
    private boolean isSendIntervalValid() {
        if (System.currentTimeMillis() - mPreviousSendTime > com.dalrolio.chatservice.model.ConfigManager.sendInterval) {
            return true;
        }
        // A refused send shows a localized toast as a side effect of this test.
        showToast(LanguageManager.getLangByKey("105307"));
        return false;
    }

    private void showToast(String info) {
        Toast.makeText(ChatManager.getContext(), info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tracks nearby sends on a nearby channel or in contact mode 3, plus a second event when the
     * channel had no messages yet.
     */
    public void printNearBy(ChatChannel channel) {
        if (channel.isNearbyChannel() || ChatServiceController.contactMode == 3) {
            LogUtil.trackNearby("nearby_send");
            if (channel.msgList == null || channel.msgList.size() == 0) {
                LogUtil.trackNearby("nearby_group");
            }
        }
    }

    /**
     * Action tracking for mail, group and random-chat text sends; other channel types are not
     * tracked here.
     */
    public void pintMessageSend(ChatChannel channel) {
        if (channel.channelType == 2)
            LogUtil.trackAction("send_user_mail_text");
        else if (channel.channelType == 3 || channel.channelType == 11)
            LogUtil.trackAction("send_chatroom_text");
        else if (ChannelUtils.isRandomChat(channel.channelType)) {
            LogUtil.trackAction("send_random_text");
        }
    }

    /**
     * Shows the restriction message in the confirm dialog, with no cancel button and a localized
     * confirm label. Confirm closes the dialog and asks the host to open the nickname change.
     */
    public static void showChatRestrictConfirm(String str) {
        AlertDialog confirm = createAlertDialog();
        if (confirm == null)
            return;
        // The listener captures confirm, the dialog it closes; touching the overlay only dismisses
        // without the host call.
        setDialogView(confirm, str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm.cancel();
                ChatServiceController.doHostAction("changeNickName", "", "", "", false);
            }
        }, 0, false).setText(LanguageManager.getLangByKey("101263"));
    }

    /**
     * Defaults: no confirm or cancel labels, no cancel listener, and an overlay touch that
     * dismisses without calling onclick.
     */
    private static Button setDialogView(AlertDialog dialog, String text, final View.OnClickListener onclick, final int info, boolean cancel) {
        return setDialogView(dialog, text, info, onclick, "", cancel, null, "", false, false, false);
    }

    /**
     * @param dlg                      dialog
     * @param text                     文字内容
     * @param Listener                 确定监听
     * @param okStr                    确认按钮内容
     * @param cancel                   是否显示取消按钮
     * @param cancelListener           取消按钮监听
     * @param cancelStr                取消按钮内容
     * @param preferOverLay            touching the overlay also calls the confirm listener
     * @param preventErrorbyNotCancel  makes the dialog not cancelable
     * @param preventErrorbyNotDismiss touching the overlay does not dismiss the dialog
     * @return the confirm button, or null on error
     */
    private static Button setDialogView(final AlertDialog dlg, String text, int infoType, final View.OnClickListener Listener, String okStr, boolean cancel, final View.OnClickListener cancelListener, String cancelStr, boolean preferOverLay, boolean preventErrorbyNotCancel, boolean preventErrorbyNotDismiss) {
        // The dialog is shown first, then the views are looked up in its window. Any failure is
        // logged and null is returned.
        try {
            // After this the dialog is visible, and its window holds cs__confirm_dialog in place
            // of the AlertDialog's own content.
            Window dialog = initAlertDialog(dlg, R.layout.cs__confirm_dialog);
            if (!preventErrorbyNotDismiss) {
                if (!preferOverLay) {
                    setDismissListener((FrameLayout) dialog.findViewById(R.id.confirmFrameLayout), dlg);
                } else {
                    setDismissListener((FrameLayout) dialog.findViewById(R.id.confirmFrameLayout), dlg, Listener);
                }
            }
            TextView textView = (TextView) dialog.findViewById(R.id.alertTextView);
            Button ok = (Button) dialog.findViewById(R.id.exitBtn0);
            Button cancelButton = (Button) dialog.findViewById(R.id.exitBtn1);
            // Only turns cancelable off; a false value leaves the dialog's existing setting alone.
            if (preventErrorbyNotCancel) {
                dlg.setCancelable(false);
            }
            // The cancel button is always wired below, even when hidden.
            cancelButton.setVisibility(cancel ? View.VISIBLE : View.GONE);

            textView.setText(text);

            ok.setText(StringUtils.isEmpty(okStr) ? LanguageManager.getLangByKey("confirm") : okStr);
            ok.setOnClickListener(Listener);
            cancelButton.setText(StringUtils.isEmpty(cancelStr) ? LanguageManager.getLangByKey("cancel_btn_label") : cancelStr);
            // The cancel button runs the optional listener before cancelling the dialog, so the
            // listener sees it still open.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null)
                        cancelListener.onClick(v);
                    dlg.cancel();
                }
            });
            return ok;
        } catch (Exception e) {
            LogUtil.printException(e);
        }
        return null;
    }

    /**
     * Consumes every touch on the view and dismisses on the first one, such as the initial down
     * event.
     */
    private static void setDismissListener(View v, final Dialog dlg) {
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                dlg.dismiss();

                return true;
            }

        });
    }

    /**
     * Same as above, but it first calls the confirm listener with the touched view, then
     * dismisses.
     */
    private static void setDismissListener(View v, final Dialog dlg, final View.OnClickListener onOKClickListener) {
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onOKClickListener.onClick(v);
                dlg.dismiss();

                return true;
            }

        });
    }

    /**
     * show() must come first: AlertDialog builds its default content when shown, so setting the
     * window content earlier would be replaced.
     */
    private static Window initAlertDialog(AlertDialog dialog, int layout) {

        dialog.show();

        Window window = dialog.getWindow();

        window.setContentView(layout);

        // An empty ColorDrawable is transparent, so the layout's own background is what shows.
        window.setBackgroundDrawable(new ColorDrawable());

        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // Width and height both MATCH_PARENT make the window fill the screen, so the overlay frame
        // covers everything around the dialog body.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setLayout(layoutParams.width, layoutParams.height);
        return window;

    }

    /**
     * Returns null, after logging, if building the dialog throws.
     */
    private static AlertDialog createAlertDialog() {
        try {
            // A dialog needs a screen: the chat screen in front, else the game's.
            android.app.Activity activity = ChatServiceController.getCurrentActivity() != null
                    ? ChatServiceController.getCurrentActivity() : ChatServiceController.hostActivity;
            // The activity chosen above must be non-null and alive for the dialog to show later.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            return builder.create();
        } catch (Exception e) {
            LogUtil.printException(e);
        }
        return null;
    }
}

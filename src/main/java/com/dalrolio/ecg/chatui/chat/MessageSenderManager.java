/*
 * Sends voice messages. sendVoice checks the channel and the audio file, hashes the file with MD5,
 * and builds a voice MsgItem. It then queues the item in the channel's sendingMsgList, stores it
 * in the database and starts the upload. Only a successful upload callback leads to sendMessage,
 * which adds the item to the channel and passes its URL, MD5 and duration to the room sender or
 * the user sender, chosen by channel type. A failed upload only sets sendState to 1 and saves the
 * item. One shared instance, reached through getInstance, holds both senders.
 */
package com.dalrolio.ecg.chatui.chat;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.file.FileMD5;
import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.ChatFileManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.chatservice.util.ChannelUtils;
import com.dalrolio.chatservice.util.MessageUtils;
import com.dalrolio.ecg.chatui.chat.impl.RoomMessageSender;
import com.dalrolio.ecg.chatui.chat.impl.UserMessageSender;
import com.dalrolio.ecg.chatui.manager.MessageManager;

import java.io.File;

public class MessageSenderManager {
    private static final String TAG = "MessageSenderManager";
    /**
     * Both senders are created once with the shared instance and reused for every send. Room
     * channel types go through roomSender; channel type 2 goes through userSender.
     */
    private RoomMessageSender roomSender = new RoomMessageSender();
    private UserMessageSender userSender = new UserMessageSender();

    private MessageSenderManager() {

    }

    /**
     * The JVM initializes this holder class on the first getInstance call, so the single instance
     * is created lazily and exactly once, even across threads.
     */
    private static class Instance {
        public static final MessageSenderManager instance = new MessageSenderManager();
    }

    public static MessageSenderManager getInstance() {
        return MessageSenderManager.Instance.instance;
    }

    /**
     * Errors from the checks, the MD5 hash or the database insert are thrown and then caught at
     * the end of this method. The caller therefore gets no error and the failure is only logged.
     * Listeners are notified as soon as the upload starts, before anything reaches the network.
     */
    public void sendVoice(final ChatChannel channel, String path, int duration) {
        try {
            if (!MessageManager.getInstance().check(channel))
                throw new IllegalArgumentException("Check send message failed!!!");

            if (!checkFile(path)) throw new IllegalArgumentException("Check send file failed!!!");

            final String md5 = FileMD5.calculateMD5(new File(path));

            final int channelType = channel.channelType;
            final String uid = UserManager.getInstance().getCurrentUserId();
            final MsgItem item = MsgItem.createVoiceItem(
                    channelType, uid, "voice", path, md5, duration);

            // 999999 marks a message addressed to the whole alliance
            if(isAllianceAll(channel, uid, item.post)){
                // getPost turns this marker back into 0 before a user send, so 999999 never leaves
                // the item itself.
                item.post = 999999;
            }

            // The new item follows the last listed message: a last sequenceId of 41 gives 42. Type
            // 2 channels and a null or empty list skip this step and keep the item's default.
            if (channel.msgList != null && channel.msgList.size() > 0 &&
                    channelType != 2) {
                MsgItem lastMessage = channel.msgList.get(channel.msgList.size() - 1);
                if (lastMessage != null) {
                    item.sequenceId = lastMessage.sequenceId + 1;
                }
            }

            // The item is queued and stored before the upload, so the pending message exists
            // locally even if the upload later fails.
            channel.sendingMsgList.add(item);
            DBManager.getInstance().insertMessages(new MsgItem[]{item}, channel.getChatTable());

            // Both callbacks capture channel and item. Completion stores mediaUrl, saves it and
            // then sends. Error sets sendState to 1, saves, and never sends.
            ChatFileManager.getInstance().uploadVoice(path, md5, item.localUuid, new ChatFileManager.FileUploadListener() {
                @Override
                public void onUploadComplete(String fileUrl, String extra) {
                    SDKLog.d(TAG, "onUploadComplete fileUrl:" + fileUrl + ", extra:" + extra);

                    item.mediaUrl = fileUrl;
                    DBManager.getInstance().updateMessage(item, channel.getChatTable());

                    sendMessage(channel, item);

                }

                @Override
                public void onUploadError(String message, String extra) {
                    SDKLog.d(TAG, "onUploadError message:" + message + ", extra:" + extra);
                    item.sendState = 1;
                    DBManager.getInstance().updateMessage(item, channel.getChatTable());

                }


            });
            MessageWrapper.notifyMessageSend(channel, item);

        } catch (Exception e) {
            SDKLog.e(TAG, "sendVoice failed", e);
        }
    }

    /**
     * This method runs only after a successful upload, so item.mediaUrl is already set. Listeners
     * are notified a second time here, after the item joins the channel's list.
     */
    private void sendMessage(ChatChannel channel, MsgItem item) {
        MessageManager.getInstance().printNearBy(channel);
        channel.addDummyMsg(item);
        channel.getTimeNeedShowMsgIndex();
        MessageWrapper.notifyMessageSend(channel, item);

        MessageManager.getInstance().trackSendAction(channel.channelType, false, false, item);

        // The words as sent (a drifting bottle's wrapped as its JSON).
        String text = MessageManager.getInstance().getMessage(channel, item);

        // The random-chat test comes first. When randomChatEnable is false, nothing is sent, yet
        // the send time below is still updated. A channel type that matches no branch is skipped
        // silently in the same way.
        if (ChannelUtils.isRandomChat(channel.channelType)) {
            if (ChatServiceController.randomChatEnable) {
                sendRoomVoiceMessage(channel, item, text);
            }
        } else if (isRoomMessage(channel.channelType)) {
            sendRoomVoiceMessage(channel, item, text);
        } else if (isUserMessage(channel.channelType)) {
            sendUserVoiceMessage(channel, item, text);
        }
        MessageManager.getInstance().pintMessageSend(channel);
        MessageManager.getInstance().mPreviousSendTime = System.currentTimeMillis();
    }

    /**
     * The room id and contact mode come from MessageUtils. Unlike the user path, item.post is
     * passed on unchanged.
     */
    private void sendRoomVoiceMessage(ChatChannel channel, MsgItem item, String text) {
        String roomId = MessageUtils.getMessageRoomId(channel);

        final String lang = ConfigManager.getInstance().gameLang;

        final int contactMode = MessageUtils.getMessageType(item.post);

        sendRoomMessage(roomId, text, item.sendLocalTime, item.post, contactMode, lang,
                item.mediaUrl, item.mediaMd5, item.mediaDuration);
    }

    /**
     * A post of 999999 is reset to 0 here. The recipient uid is resolved from the channel id.
     */
    private void sendUserVoiceMessage(ChatChannel channel, MsgItem item, String text) {

        final int post = getPost(item.post);

        final int contactMode = getType(channel);

        final String lang = ConfigManager.getInstance().gameLang;

        final String uid = ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID);

        sendUserMessage(uid, text, item.sendLocalTime, post, contactMode, lang,
                item.mediaUrl, item.mediaMd5, item.mediaDuration);

    }

    private void sendRoomMessage(String roomId, String msgStr, long sendLocalTime, int post, int contactMode,
                                 String lang, String fileUrl, String md5, int duration) {


        roomSender.sendVoice(roomId, msgStr, sendLocalTime, post, contactMode, lang, fileUrl,
                md5, duration);


    }


    private void sendUserMessage(String uid, String content, long sendLocalTime, int post, int contactMode,
                                 String language, String fileUrl, String md5, int duration) {

        userSender.sendVoice(uid, content, sendLocalTime, post, contactMode, language, fileUrl,
                md5, duration);

    }

    private boolean isAtMessage(String message) {
        return !TextUtils.isEmpty(message);
    }

    /**
     * The checks run in order, so the first match wins: mod gives 1, drifting bottle gives 2,
     * nearby gives 3, anything else gives 0.
     */
    private int getContactMode(ChatChannel channel) {
        int contactMode = 0;

        if (channel.isModChannel()) {
            contactMode = 1;
        } else if (channel.isDriftingBottleChannel()) {
            contactMode = 2;
        } else if (channel.isNearbyChannel()) {
            contactMode = 3;
        }

        return contactMode;
    }

    // 20 for a chat with oneself, otherwise the contact mode shifted by one
    private int getType(ChatChannel channel) {
        final String uid = UserManager.getInstance().getCurrentUserId();
        final String channelUid = ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID);

        // A null or empty channel uid falls through to the contact-mode mapping. For example, a
        // drifting bottle channel has mode 2, so this returns 3.
        if (!TextUtils.isEmpty(channelUid) && channelUid.equals(uid)) {
            return 20;
        } else {
            switch (getContactMode(channel)) {
                case 0:
                    return 1;
                case 1:
                    return 2;
                case 2:
                    return 3;
                case 3:
                    return 4;
            }
        }

        // This line is reached only if getContactMode returns a value outside 0 to 3, which it
        // never does. The switch has no default, so the method still needs this return.
        return 0;
    }

    /**
     * The && checks stop early, so the uid lookup runs only for type 2 channels with post 0. If
     * that lookup gave null, equals would throw a NullPointerException, which sendVoice's catch
     * would log.
     */
    private boolean isAllianceAll(ChatChannel channel, String uid, int post) {
        return channel.channelType == 2 &&
                post == 0 &&
                ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID).equals(uid);
    }

    /**
     * This rejects a null or empty path, a path that does not exist, and a directory.
     */
    private boolean checkFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;

        File file = new File(filePath);

        return file.exists() && file.isFile();
    }
    /**
     * Every value other than 999999 passes through unchanged; for example, 5 stays 5.
     */
    private int getPost(int post) {
        if (post == 999999) {
            return 0;
        }
        return post;
    }

    /**
     * Types 0, 1, 3, 7 and 11 go to the room sender. sendMessage tests isRandomChat before calling
     * this method.
     */
    private boolean isRoomMessage(int channelType) {
        return 0 == channelType ||
                7 == channelType ||
                1 == channelType ||
                3 == channelType ||
                11 == channelType;
    }
    private boolean isUserMessage(int channelType) {
        return 2 == channelType;
    }


}

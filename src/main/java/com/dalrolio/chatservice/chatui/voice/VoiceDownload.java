/*
 * Brings a voice message's audio onto local storage when it is missing or stale, then records the
 * local path in the message's channel table. downloadVoiceAsyn only moves downloadVoice off the
 * caller's thread. downloadVoice asks needDownload, gives the item a localUuid if it has none, and
 * hands the URL, MD5 and id to the chat file manager, whose success callback leads to
 * onDownloadVoiceSuccess. Failures at any step are only logged, with no retry.
 */
package com.dalrolio.chatservice.chatui.voice;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.file.FileMD5;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.ChatFileManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.db.DBManager;

import java.io.File;
import java.util.UUID;

public class VoiceDownload {
    private static final String TAG = "VoiceDownload";

    /**
     * Runs on AsyncTask's default executor, so this returns at once and the work happens off the
     * calling thread.
     */
    public static void downloadVoiceAsyn(final MsgItem msgItem, final String channelId, final int channelType) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                downloadVoice(msgItem, channelId, channelType);
            }
        });
    }

    public static void downloadVoice(final MsgItem msgItem, final String channelId, final int channelType) {
        try {
            if (!needDownload(msgItem, channelId, channelType)) {
                return;
            }
            // The id is written onto the item before the request, so the same item keeps it on
            // later calls.
            if (TextUtils.isEmpty(msgItem.localUuid)) {
                msgItem.localUuid = UUID.randomUUID().toString();
            }
            ChatFileManager.getInstance().downloadVoice(msgItem.mediaUrl, msgItem.mediaMd5, msgItem.localUuid, new ChatFileManager.FileDownloadListener() {
                @Override
                public void onDownloadComplete(String filePath, String fileName) {
                    onDownloadVoiceSuccess(msgItem, filePath, channelId, channelType);

                }

                @Override
                public void onDownloadError(String message, String fileName) {
                    // A failed download leaves the item unchanged, so a later call finds it still
                    // needing a download.
                    SDKLog.d(TAG,"onDownloadError message:" + message);
                }
            });
        } catch (Exception e) {
            SDKLog.e(TAG, "downloadVoice err:", e);
        }
    }

    /**
     * True only for a voice message with a non-empty mediaUrl whose localFilePath is empty, names
     * no existing file, or names a file whose MD5 differs from mediaMd5; channelId and channelType
     * are not used here.
     */
    private static boolean needDownload(MsgItem item, String channelId, int channelType) {
        if (item != null && item.isVoiceMessage() && !TextUtils.isEmpty(item.mediaUrl)) {
            if (TextUtils.isEmpty(item.localFilePath)) {
                return true;
            } else {
                File file = new File(item.localFilePath);
                if (!file.exists()) {
                    return true;
                }
                if (!FileMD5.checkMD5(item.mediaMd5, file)) {
                    return true;
                }
            }

        }
        return false;
    }

    private static void onDownloadVoiceSuccess(MsgItem item, String filePath, String channelId, int channelType) {
        try {
            SDKLog.e(TAG, "onDownloadVoiceSuccess filePath:" + filePath);
            // If the channel lookup gives null, getChatTable throws and the catch logs it, and the
            // new path stays only on the in-memory item.
            ChatChannel channel = ChannelManager.getInstance().getChannel(channelType, channelId);
            item.localFilePath = filePath;
            DBManager.getInstance().updateMessage(item, channel.getChatTable());
        } catch (Exception e) {
            SDKLog.e(TAG, "onDownloadVoiceSuccess err:", e);
        }
    }


}

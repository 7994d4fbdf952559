package com.dalrolio.ecg.chatui.data.model.impl.message;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.voice.VoiceDownload;
import com.dalrolio.chatservice.model.MsgItem;

import java.io.File;

/**
 * Voice message that is valid only while its local path names an existing regular file. Any
 * exception during the check counts as invalid.
 */
public class VoiceMessage extends BaseMessage {

    public VoiceMessage(MsgItem message) {
        super(message);
    }

    @Override
    public boolean isValid() {
        try {
            String path = getLocalPath();
            if (TextUtils.isEmpty(path)) return false;
            File file = new File(path);
            return file.exists() && file.isFile();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isClick() {
        return message == null ? false : message.isClicked;
    }

    @Override
    public int getDuration() {
        return message == null ? 0 : message.mediaDuration;
    }

    /**
     * 准备下载语音
     */
    @Override
    public void prepare() {
        super.prepare();
        // A download is requested only while the file is not here yet and the message has a
        // channel. The channel's id and type are passed along.
        if (!isValid() && message.chatChannel != null) {
            VoiceDownload.downloadVoiceAsyn(message, message.chatChannel.channelID, message.chatChannel.channelType);
        }
    }

    @Override
    public boolean isExpire() {
        return false;
    }
}

/*
 * Round-trips a voice file. Bytes are written at ChatFileManager's voice output path, uploaded
 * with their MD5, and the URL is taken from the upload listener. Two voice messages (post 501) are
 * then stored in a user channel and its chat DB table, and each is downloaded. The one whose MD5
 * differs from the file's gets no local path. The matching one, downloaded asynchronously, gets a
 * path whose bytes equal the recording, and that path is written back to its DB row.
 */
package com.dalrolio.chatservice.chatui.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.chatui.file.FileMD5;
import com.dalrolio.chatservice.chatui.mamager.ChatFileManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** A voice message's file: uploaded by its sender, downloaded and checked by its receiver, its path kept on the message and in the chat DB. */
@RunWith(RobolectricTestRunner.class)
public class VoiceDownloadTest extends ChatServiceTestSupport {

    /**
     * The message is added to both the channel's list and its chat table, so the download has a DB
     * row to update. createTime is 1000 plus sequenceId, which places sequence 2 after sequence 1.
     */
    private MsgItem voiceMessage(ChatChannel channel, int sequenceId, String url, String md5) {
        MsgItem item = new MsgItem();
        item.uid = channel.channelID;
        item.post = 501;
        item.msg = "voice";
        item.sequenceId = sequenceId;
        item.createTime = 1000 + sequenceId;
        item.sendLocalTime = item.createTime;
        item.mediaUrl = url;
        item.mediaMd5 = md5;
        item.chatChannel = channel;
        channel.msgList.add(item);
        DBManager.getInstance().insertMessages(new MsgItem[] {item}, channel.getChatTable());
        return item;
    }

    @Test
    public void aReceivedVoiceMessageIsDownloadedCheckedAndItsPathStored() throws Exception {
        ShadowStatFs.registerStats(game.getFilesDir(), 1024, 512, 512); // the device has room for downloads
        byte[] voice = "a short recording of the herald".getBytes("UTF-8");
        File recorded = new File(ChatFileManager.getVoiceOutPath(game));
        Files.write(recorded.toPath(), voice);
        String md5 = FileMD5.calculateMD5(recorded);
        final AtomicReference<String> url = new AtomicReference<String>();
        // Success stores the URL and failure stores "error: " plus the message, so waitUntil ends
        // either way and the equality check shows which happened.
        ChatFileManager.getInstance().uploadVoice(recorded.getPath(), md5, "herald-voice", new ChatFileManager.FileUploadListener() {
            @Override
            public void onUploadComplete(String fileUrl, String extra) {
                url.set(fileUrl);
            }

            @Override
            public void onUploadError(String message, String extra) {
                url.set("error: " + message);
            }
        });
        waitUntil(() -> url.get() != null);
        // The URL is the voice host plus the name passed to uploadVoice.
        assertEquals("https://voice.example/voice/herald-voice", url.get());

        ChatChannel channel = ChannelManager.getInstance().getChannel(ChannelManager.CHANNEL_TYPE_USER, "herald");
        MsgItem wrong = voiceMessage(channel, 1, url.get(), "00000000000000000000000000000000");
        // The synchronous download is used here so that the null check right after it sees the
        // final result without waiting.
        VoiceDownload.downloadVoice(wrong, channel.channelID, channel.channelType);
        assertNull(wrong.localFilePath); // the file does not match its MD5

        final MsgItem item = voiceMessage(channel, 2, url.get(), md5);
        VoiceDownload.downloadVoiceAsyn(item, channel.channelID, channel.channelType);
        waitUntil(() -> item.localFilePath != null);
        assertArrayEquals(voice, Files.readAllBytes(new File(item.localFilePath).toPath()));
        // Up to ten rows are read from the chat table; index 1 is asserted to hold sequence 2, the
        // message that was downloaded.
        MsgItem stored = DBManager.getInstance().getMsgsByTime(channel.getChatTable(), Integer.MAX_VALUE, 10).get(1);
        assertEquals(2, stored.sequenceId);
        assertEquals(item.localFilePath, stored.localFilePath);
    }
}

/*
 * Tests voice messages in the chat input. The first test presses hold-to-talk, writes SOUND into
 * the file given to the shadowed MediaRecorder, and releases. It then reads the sent post and the
 * uploaded bytes back from the server and VoiceFileService. The same test posts a voice message
 * from another user, waits for the download, registers the file's length with ShadowMediaPlayer,
 * and plays it from its row. The second test covers a press without permission, sending a file
 * that does not exist, and a recording ended by a two-second limit while the finger is still down.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrolio.chatservice.chatui.file.FileMD5;
import com.dalrolio.chatservice.config.ChatSetting;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.chat.MessageSenderManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.MessageVoiceItemView;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;
import com.dalrolio.ecg.chatui.widget.VoiceRecordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import gameservices.VoiceFileService;

/** Job 5: a held recording is uploaded and sent; a received voice is fetched and played; the recorder's edge cases. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest extends ConversationTestSupport {
    /**
     * The tests only compare these bytes after upload and download; they never decode them.
     */
    private static final byte[] SOUND = "ADTS frames of a short recording".getBytes();

    /**
     * getDeclaredField looks only at the owner's own class, so a field declared in a superclass
     * would not be found here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void touch(View view, int action, float x) {
        // Builds an event at the current uptime with y fixed at 5; x decides whether the finger is
        // on the button, and -50 places it off the button in the second test.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5, 0));
    }

    /** The hold-to-talk button, shown by the voice button. */
    private static VoiceRecordView holdToTalk(ChatMainActivity main) {
        // The voice button switches the input to hold-to-talk; the recorder view is looked up
        // after the switch.
        input(main).findViewById(R.id.ecg_chatui_input_voice_button).performClick();
        return (VoiceRecordView) input(main).findViewById(R.id.ecg_chatui_input_voice);
    }

    /** The microphone records: what it hears goes to the recorder's file, as the device's recorder writes it. */
    private static File speak(VoiceRecordView button) throws Exception {
        // Reaches the MediaRecorder inside the view's mVoiceRecord field; it is called after the
        // press, once the recorder has been given its output path.
        MediaRecorder recorder = (MediaRecorder) field(field(button, "mVoiceRecord"), "mMediaRecorder");
        File file = new File(shadowOf(recorder).getOutputPath());
        // Robolectric's shadow recorder writes no audio, so the test supplies the bytes that the
        // upload will carry.
        Files.write(file.toPath(), SOUND);
        return file;
    }

    private Map<String, Object> voiceSent() {
        // Returns the first country message whose post field is 501, the same value the received
        // voice is later posted with.
        for (Map<String, Object> msg : server.messages("country")) if (((Number) msg.get("post")).intValue() == 501) return msg;
        return null;
    }

    @Test
    public void aHeldRecordingIsUploadedAndSentAndAReceivedVoiceIsFetchedAndPlayed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatMainActivity main = mainScreen();
        VoiceRecordView button = holdToTalk(main);
        assertEquals(View.VISIBLE, button.getVisibility());
        touch(button, MotionEvent.ACTION_DOWN, 5);
        idle();
        File recording = speak(button);
        // Holding for 1.2 seconds is sent as a duration of 1.
        Thread.sleep(1200);
        touch(button, MotionEvent.ACTION_UP, 5);
        waitUntil(() -> voiceSent() != null);
        org.json.JSONObject media = new org.json.JSONObject((String) voiceSent().get("media"));
        assertEquals(1, media.getInt("duration"));
        // The uploaded file's name is the part of the URL after the voice prefix, and the bytes
        // stored under that name must equal SOUND.
        String name = media.getString("url").substring("https://voice.example/voice/".length());
        assertArrayEquals(SOUND, VoiceFileService.files.get(name));
        // Sending leaves the local recording file in place.
        assertTrue(recording.isFile());

        org.robolectric.shadows.ShadowStatFs.registerStats(game.getFilesDir(), 1024, 512, 512); // the device has room for downloads
        VoiceFileService.files.put("bram-voice", SOUND);
        // The MD5 is computed from the sent recording, whose bytes equal those stored under the
        // name in the URL, so it matches what will be downloaded; 3 is the duration the row should
        // show.
        server.post("country", "u2", "Bram", "voice", 501, "media",
                WebSocketManager.voiceMedia("https://voice.example/voice/bram-voice", FileMD5.calculateMD5(recording), 3));
        waitUntil(() -> received() != null && received().localFilePath != null);
        String path = received().localFilePath;
        assertArrayEquals(SOUND, Files.readAllBytes(new File(path).toPath()));
        // ShadowMediaPlayer plays only data sources it has been told about; this registers the
        // downloaded file with a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path))),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        waitUntil(() -> layout(main) && voiceRow(main, "Bram") != null);
        MessageVoiceItemView row = voiceRow(main, "Bram");
        // The row shows the posted duration of 3 followed by a seconds mark.
        assertEquals("3\"", text(row, R.id.ecg_chatui_chat_message_voice));
        // The message counts as unheard until it is clicked; the click below sets isClicked on it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ecg_chatui_chat_message_voice_unread).getVisibility());
        row.findViewById(R.id.ecg_chatui_chat_message_voice).performClick();
        // Reads the singleton's private mPlayer to confirm that playback started.
        MediaPlayer player = (MediaPlayer) field(VoicePlayer.getInstance(), "mPlayer");
        assertTrue(player.isPlaying());
        assertTrue(received().isClicked);
        // Stops the shared player so later tests start silent.
        VoicePlayer.getInstance().stopVoice();
    }

    private static MessageVoiceItemView voiceRow(ChatMainActivity main, String sender) {
        for (MessageVoiceItemView row : shown(root(main), MessageVoiceItemView.class))
            if (text(row, R.id.ecg_chatui_name_text).equals(sender)) return row;
        return null;
    }

    /**
     * Returns the first audio message from u2, the sender of the voice posted above.
     */
    private MsgItem received() {
        for (MsgItem item : ChannelManager.getInstance().getCountryChannel().msgList)
            if (item.isAudioMessage() && "u2".equals(item.uid)) return item;
        return null;
    }

    @Test
    public void noRecordingSendsNothingAndAFileTheTimeLimitHandedOverIsKept() throws Exception {
        ChatSetting setting = ConfigManager.getInstance().getChatSetting();
        ChatMainActivity main = mainScreen();
        VoiceRecordView button = holdToTalk(main);
        touch(button, MotionEvent.ACTION_DOWN, 5); // no microphone permission yet: it is asked for
        idle();
        touch(button, MotionEvent.ACTION_UP, 5);
        idle();
        Thread.sleep(300);
        // Without permission the press records nothing, so after the release and a short wait
        // there is still no voice post.
        assertFalse(voiceSent() != null);
        ShadowLog.clear(); // a recording gone before it is sent: nothing is sent, the log tells why
        MessageSenderManager.getInstance().sendVoice(ChannelManager.getInstance().getCountryChannel(), "gone.mp3", 2);
        // The sender logs an IllegalArgumentException under its tag instead of throwing it to the
        // caller, which is why the test carries on.
        assertTrue(ShadowLog.getLogsForTag("MessageSenderManager").get(0).throwable instanceof IllegalArgumentException);

        // A 2-second maximum with a 1-second countdown lets the limit end the recording within the
        // sleep and wait that follow.
        setting.setVoiceMaxDuration(2);
        setting.setVoiceCountDown(1);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            ChatMainActivity again = mainScreen();
            VoiceRecordView limited = holdToTalk(again);
            touch(limited, MotionEvent.ACTION_DOWN, 5);
            idle();
            File recording = speak(limited);
            Thread.sleep(1200);
            waitUntil(() -> voiceSent() != null); // the time limit ends and sends the recording
            touch(limited, MotionEvent.ACTION_MOVE, -50); // then the finger slides off and lifts
            touch(limited, MotionEvent.ACTION_UP, -50);
            idle();
            // Releasing the finger after the limit has already sent the recording must not remove
            // the file that was sent.
            assertTrue(recording.isFile());
        } finally {
            // Puts back 60 and 10 so the limit does not cut later recordings short.
            setting.setVoiceMaxDuration(60);
            setting.setVoiceCountDown(10);
        }
    }
}

/*
 * Tests the chat helpers that read a MsgItem's fields and attachment JSON: LastMessageHelper,
 * RallyMessageHelper and LordShowdownHelper. It also covers the engine's open-chat call, EmojiSpan
 * sizing and the row view holder. Messages are built by hand and put straight into channel lists
 * of the shared ChannelManager, which the base class resets before each test. Game switches are
 * changed by adapter calls on the GL thread, as the engine makes them. Some tests open chat
 * screens from the game screen, and the one that turns the new chat on turns it off again in a
 * finally block so later tests see the old UI.
 */
package com.dalrolio.chatservice.chatui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.emoj.model.EmojiSpan;
import com.dalrolio.chatservice.emoj.model.impl.GameEmojiGroup;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.EmojSubscribeManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.model.viewholder.HashMapViewHolder;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.chatservice.util.JsonUtils;
import com.dalrolio.chatservice.view.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.view.MessageLordShowdownItemView;

import org.cocos2dx.ext.Native;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/** The chat service's message helpers on messages of the channel model, and the emoji span and row view cache. */
@RunWith(RobolectricTestRunner.class)
public class MessageHelpersTest extends ChatServiceTestSupport {

    /**
     * Builds a message and appends it to the channel's msgList, so the channel holds it before any
     * helper is asked; the uid comes from createTime, e.g. 100 gives "u-100", so messages with
     * different times get different uids.
     */
    private static MsgItem message(ChatChannel channel, String text, int createTime, int post, String attachment) {
        MsgItem item = new MsgItem();
        item.uid = "u-" + createTime;
        item.msg = text;
        item.createTime = createTime;
        item.post = post;
        item.attachmentId = attachment;
        item.chatChannel = channel;
        channel.msgList.add(item);
        return item;
    }

    /**
     * Switches change through the adapter on the GL thread, the same route the game uses, so the
     * helpers read them as they would in play.
     */
    private void engineSwitch(String key, boolean on) throws Exception {
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange(key, on));
    }


    @Test
    public void theLastMessageIsTheNewestShownOneAndNoneForABlockedUser() {
        ChatChannel channel = ChannelManager.getInstance().getChannel(ChannelManager.CHANNEL_TYPE_USER, "friend");
        // Emptied so that only the messages added below compete for last.
        channel.msgList.clear();
        message(channel, "older", 100, 0, null);
        MsgItem sent = message(channel, "on its way", 0, 0, null);
        sent.sendLocalTime = 200;
        // Moved into sendingMsgList, the message counts by its local send time 200, newer than
        // 100; it still wins over the text-less one at 300, which is not a shown message.
        channel.msgList.remove(sent);
        channel.sendingMsgList.add(sent);
        message(channel, "", 300, 0, null);
        assertSame(sent, LastMessageHelper.getLastMessage(channel));

        // A restriction on the channel's user hides its last message; it is lifted again so the
        // shared user model is left as it was.
        UserManager.getInstance().addRestrictUser("friend", 1);
        assertNull(LastMessageHelper.getLastMessage(channel));
        UserManager.getInstance().removeRestrictUser("friend", 1);
    }

    @Test
    public void rallyMessagesExpireAgainstTheChatClockWhileTheSwitchIsOn() throws Exception {
        ChatChannel alliance = ChannelManager.getInstance().getAllianceChannel();
        // End times are set against the chat clock, 5 seconds before and 60 after now, so the
        // outcome does not depend on the real date.
        int now = TimeManager.getInstance().getCurrentTime();
        MsgItem ended = message(alliance, "Rally!", now, 9, "{\"teamUuid\":\"t-1\",\"endTime\":" + (now - 5) + "}");
        MsgItem running = message(alliance, "Rally!", now, 31, "{\"teamUuid\":\"t-2\",\"endTime\":" + (now + 60) + "}");
        // With the switch off no message counts as expired, even one whose end time has passed.
        engineSwitch("ecg_gray_expired_convocation_message", false);
        assertFalse(RallyMessageHelper.isExpire(ended));
        engineSwitch("ecg_gray_expired_convocation_message", true);
        assertTrue(RallyMessageHelper.isSupport());
        assertTrue(RallyMessageHelper.isExpire(ended));
        assertFalse(RallyMessageHelper.isExpire(running));
        assertTrue(RallyMessageHelper.isRallyMessage(running));
        assertFalse(RallyMessageHelper.isRallyMessage(message(alliance, "hi", now, 0, null)));
        assertFalse(RallyMessageHelper.isSupportOp(running));

        assertEquals("t-1", RallyMessageHelper.getTeamUuid(ended));
        // When the attachment is not JSON, the attachment text itself serves as the team id.
        ended.attachmentId = "plain-uuid";
        assertEquals("plain-uuid", RallyMessageHelper.getTeamUuid(ended));
        RallyMessageHelper.BuildUpExtra extra = RallyMessageHelper.parseExtra(
                "{\"teamUuid\":\"t-1\",\"endTime\":77,\"post\":9,\"dialog\":\"Join\",\"msgarr\":[\"Ann\",\"\",\"Bo\"]}");
        assertEquals("Join", extra.getDialog());
        // Empty names in msgarr are dropped from the name list.
        assertEquals("[Ann, Bo]", extra.getNameList().toString());
        assertEquals(77, extra.getEndTime());
        // Unreadable extra JSON gives an object with end time 0 instead of an exception.
        assertEquals(0, RallyMessageHelper.parseExtra("{broken").getEndTime());
    }

    @Test
    public void aLordShowdownMessageShowsItsRowInTheNewChatAndItsTapGoesToTheGame() throws Exception {
        ChatChannel country = ChannelManager.getInstance().getCountryChannel();
        // The receiving side's pic is blank, yet its head URL checked below still names an image.
        MsgItem item = message(country, "showdown", 1, 50, "{\"type\":1,\"isCanClick\":1,\"clickParam\":\"showdown|42\","
                + "\"initiate\":{\"uid\":\"u1\",\"pic\":\"g012\",\"userName\":\"Ann\",\"isVictory\":1},\"receive\":{\"uid\":\"u2\",\"pic\":\" \",\"userName\":\"Bo\"}}");
        // Taken out of the list so it arrives only through receiveMessages, the path a received
        // message takes.
        country.msgList.remove(item);
        engineSwitch("new_chat_setting", true);
        // Runs the main-looper tasks pending after the switch change before the message is
        // received and the screen opened.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<ChatMainActivity> main = null;
        try {
            ChannelManager.getInstance().receiveMessages(country, Collections.singletonList(item), true);
            main = openNewChat();
            MessageLordShowdownItemView row = shownRows(main.get(), MessageLordShowdownItemView.class).get(0);
            assertEquals("Lord Showdown", text(row, com.dalrolio.ecg.chatui.lib.R.id.ecg_chatui_chat_message_content_title));
            assertEquals("Lord Showdown", text(row, com.dalrolio.ecg.chatui.lib.R.id.ecg_chatui_chat_message_content));
            assertEquals("Ann", text(row, com.dalrolio.ecg.chatui.lib.R.id.ecg_chatui_chat_message_showdown_initiate));
            assertEquals("Bo", text(row, com.dalrolio.ecg.chatui.lib.R.id.ecg_chatui_chat_message_showdown_receive));
            row.findViewById(com.dalrolio.ecg.chatui.lib.R.id.ecg_chatui_chat_message_container).performClick();
            // Tapping the row hands the click parameter to the game through setActionAfterResume.
            assertTrue(Native.received.contains("setActionAfterResume:commonMessageClick,,,showdown|42,true"));
        } finally {
            // Runs even when an assertion fails, so the screen is torn down and the old chat UI
            // restored for later tests.
            if (main != null) main.pause().stop().destroy();
            engineSwitch("new_chat_setting", false);
            shadowOf(Looper.getMainLooper()).idle();
        }

        LordShowdownHelper.Entry entry = LordShowdownHelper.getEntry(item);
        assertEquals(LordShowdownHelper.TYPE_FIGHT, entry.getType());
        assertEquals("Ann", entry.getInitiate().getUserName());
        assertTrue(entry.getInitiate().isVictory());
        assertEquals("https://assets.example/100001/g012.png", entry.getInitiate().getHeadUrl());
        assertEquals("https://assets.example/100001/g044.png", entry.getReceive().getHeadUrl());

        // Cleared so the check below sees only what gotoGame sends.
        Native.received.clear();
        // With isCanClick 0, gotoGame sends nothing to the engine.
        item.attachmentId = item.attachmentId.replace("\"isCanClick\":1", "\"isCanClick\":0");
        LordShowdownHelper.gotoGame(item);
        assertTrue(Native.received.isEmpty());
        // An attachment without showdown fields yields no entry.
        assertNull(LordShowdownHelper.getEntry(message(country, "hi", 2, 0, "{}")));
    }

    @Test
    public void theGamesMessageToAPlayerOpensTheOneToOneChatWithThem() throws Exception {
        // The engine's request to message a player opens the one-to-one ChatActivity with the
        // player's id and conversation type 3.
        engine(() -> ECGNaviteAdapter.sendMessageCommonMethod("friend-7"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals(com.dalrolio.ecg.chatui.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("friend-7", chat.getStringExtra("conversation_id"));
        assertEquals(3, chat.getIntExtra("conversation_type", -1));
        // Building the screen from the intent and tearing it down shows the intent carries enough
        // to open it.
        Robolectric.buildActivity(com.dalrolio.ecg.chatui.activity.ChatActivity.class, chat).setup().pause().stop().destroy();
    }

    @Test
    public void anEmojiOfASubscribedGamePackIsDrawnAtItsSizeCenteredOnTheText() throws Exception {
        GameEmojiGroup pack = JsonUtils.fromJson("{\"id\":\"pack-1\"}", GameEmojiGroup.class);
        // The pack's tab image is written at the path EmojSubscribeManager gives for pack-1, so
        // the span has a picture to load.
        File tab = new File(EmojSubscribeManager.getEmojTabLocalPath("pack-1"));
        tab.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/res/drawable/cok_icon.png"), tab.toPath());
        // Fields missing from the JSON fall back to defaults: seven columns, price 0, not expired.
        assertEquals(7, pack.getColumnCount());
        assertEquals(0, pack.getPrice());
        assertFalse(pack.isExpired());

        EmojiSpan span = new EmojiSpan(game, pack, 40f);
        assertEquals(new Rect(0, 0, 40, 40), span.getDrawable().getBounds());
        Paint paint = new Paint();
        paint.setTextSize(20f);
        Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
        // A 40-pixel emoji on 20-pixel text: getSize returns the emoji's width 40 and stretches
        // the font metrics so top to bottom spans 40.
        assertEquals(40, span.getSize(paint, "[e]", 0, 3, metrics));
        assertEquals(40, metrics.bottom - metrics.top);
        // Drawn on a canvas with a line from 0 to 40; the test only needs this to complete without
        // an exception.
        span.draw(new Canvas(), "[e]", 0, 3, 0f, 0, 30, 40, paint);
    }

    @Test
    public void aChatRowKeepsItsViewsInItsViewHolder() {
        ChatChannel country = ChannelManager.getInstance().getCountryChannel();
        country.msgList.clear();
        message(country, "hello", 1, 0, null);
        // Render data is refreshed before the screen opens so the adapter has a row for the
        // message.
        country.refreshRenderData();
        ServiceInterface.showChatActivity(game, 0, false);
        // Building the activity the game started creates the chat fragment whose current channel
        // owns the list.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        ListView list = ChatServiceController.getChatFragment().getCurrentChannel().messagesListView;
        // With no convertView a new row is made and its tag carries the holder with its views.
        View row = list.getAdapter().getView(0, null, list);
        HashMapViewHolder holder = (HashMapViewHolder) row.getTag();
        assertSame(row.findViewById(R.id.messageText), holder.viewHolderHashMap.get(R.id.messageText));
        // Passing the row back as convertView reuses both the row and its holder instead of
        // inflating again.
        assertSame(row, list.getAdapter().getView(0, row, list));
        assertSame(holder, row.getTag());
    }
}

/*
 * Robolectric tests of how the chat remembers the conversation shown last, and of the model's
 * conversions. WrapUtils maps channel types to conversation types and back, and builds
 * conversation and group ids. BaseMessage.wrap picks a row type for each kind of message, which
 * for rallies depends on a native switch at the moment it is read. Statics changed by a test, such
 * as the random room and the switch, are set back within it.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chatui.data.model.impl.message.BuildUpMessage;
import com.dalrolio.ecg.chatui.data.model.impl.message.VoiceMessage;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.manager.ChatListUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the current conversation the chat reopens, and the model's conversions (types, message kinds). */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest extends ChatUITestSupport {
    @Test
    public void theChatReopensTheConversationShownLast() throws Exception {
        // Opening u3's conversation (type 3) records it as the current one in ChatListUIManager.
        ChatActivity.showActivity(game, "u3", 3);
        ChatActivity chat = open(game, ChatActivity.class);
        assertTrue(ChatListUIManager.getInstance().isCurrentConversation(3));
        assertEquals("u3", ChatListUIManager.getInstance().getCurrentConversationId());

        ServiceInterface.showChatActivity(game, 2, false); // the game asks for its mail chat
        // The game's request for type 2 goes to the remembered conversation: the started
        // ChatActivity carries u3, not a new chat.
        Intent again = shadowOf(game).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("u3", again.getStringExtra(ChatActivity.EXTRA_ID));
        // The open chat is finished so it is not left running.
        chat.finish();
    }

    @Test
    public void channelAndConversationTypesMapBothWays() {
        // Each pair is channel type then conversation type, checked both ways. For example, {6,
        // 999} means channel 6 gives 999 and 999 gives 6.
        int[][] table = {{0, 1}, {1, 2}, {2, 3}, {3, 4}, {6, 999}, {7, 8}, {11, 7}, {12, 6}, {13, 5}};
        for (int[] pair : table) {
            assertEquals(pair[1], WrapUtils.wrapConversationType(pair[0]));
            assertEquals(pair[0], WrapUtils.wrapChannelType(pair[1]));
        }
        // These mappings are one-way: channels 8 and 10 both give 0, and channel 5 has no
        // conversation type (-1).
        assertEquals(0, WrapUtils.wrapConversationType(8));
        assertEquals(0, WrapUtils.wrapConversationType(10));
        assertEquals(-1, WrapUtils.wrapConversationType(5));
        // The system conversation ids decide the channel: kingdom gives 10 and alliance gives 8.
        assertEquals(10, WrapUtils.wrapChannelType("country_system_conversation_id", 0));
        assertEquals(8, WrapUtils.wrapChannelType("alliance_system_conversation_id", 0));

        // Setting the joined random room makes channel 12 "global-room" the global one, with
        // conversation type 6 and the shared id "global_conversation_id".
        WebSocketManager.globalRandomRoomId = "global-room";
        WebSocketManager.globalRandomGroup = "global";
        ChatChannel global = new ChatChannel(12, "global-room");
        assertEquals(6, WrapUtils.wrapConversationType(global));
        assertEquals("global_conversation_id", WrapUtils.wrapConversationId(global));
        assertEquals("global_conversation_id", WrapUtils.wrapGroupId("global-room"));
        WebSocketManager.globalRandomRoomId = null; // the next test's game has joined no random room
        assertEquals("system_conversation_id", WrapUtils.wrapConversationId(new ChatChannel(10, "country_system")));
        // Only the private channel (type 2) counts as a single chat; a group channel (3) does not.
        assertFalse(WrapUtils.isSingleChat(new ChatChannel(3, "g")));
        assertTrue(WrapUtils.isSingleChat(new ChatChannel(2, "u3")));
    }

    /**
     * Builds a message that differs only in its post type, so each check reflects the post type
     * alone.
     */
    private static IMessage wrap(int post) {
        MsgItem item = new MsgItem("u2", false, false, 0, post, "x", 1);
        return BaseMessage.wrap(item);
    }

    /**
     * Each post type must wrap to its row type. Voice messages get their own class, and rallies
     * are BuildUpMessages that show as text unless the build-up switch is on.
     */
    @Test
    public void eachKindOfMessageWrapsToItsRowType() throws Exception {
        assertEquals(BaseMessage.TYPE_TEXT, wrap(MsgItem.POST_TEXT).getType());
        assertEquals(BaseMessage.TYPE_TEXT, wrap(MsgItem.POST_HORN).getType());
        assertEquals(BaseMessage.TYPE_IMAGE, wrap(MsgItem.POST_EMOJI).getType());
        assertEquals(BaseMessage.TYPE_RED_PACKAGE, wrap(MsgItem.POST_RED_PACKAGE).getType());
        assertEquals(BaseMessage.TYPE_TIP, wrap(MsgItem.POST_TIP).getType());
        assertEquals(BaseMessage.TYPE_MEMBER_ATTRIBUTE, wrap(MsgItem.POST_MEMBER_ATTRIBUTE).getType());
        assertEquals(BaseMessage.TYPE_LORD_SHOWDOWN, wrap(MsgItem.POST_LORD_SHOWDOWN).getType());
        IMessage voice = wrap(MsgItem.POST_VOICE);
        assertTrue(voice instanceof VoiceMessage);
        assertEquals(BaseMessage.TYPE_VOICE, voice.getType());
        assertEquals(BaseMessage.TYPE_BUILD_UP, wrap(MsgItem.POST_GAME_SHARE).getType());
        IMessage rally = wrap(MsgItem.POST_RALLY);
        assertTrue(rally instanceof BuildUpMessage);
        // The same object answers differently once the switch changes, so the type is read from
        // the switch at each call.
        assertEquals(BaseMessage.TYPE_TEXT, rally.getType()); // rally cards only with their switch
        SwitchManager.setNativeSwitch("ecg_opt_build_up_message_show", true);
        assertEquals(BaseMessage.TYPE_BUILD_UP, rally.getType());
        // Switched off again so the rally card does not carry into other tests.
        SwitchManager.setNativeSwitch("ecg_opt_build_up_message_show", false);
    }
}

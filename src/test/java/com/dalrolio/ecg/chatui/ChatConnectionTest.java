/*
 * Runs the chat over a live connection to the test server that ChatUITestSupport sets up and
 * checks both directions. Messages the server posts must reach the ChannelManager channel, the
 * chat DB and ConversationManager's chat subject. Messages sent through MessageManager or
 * WebSocketManager must reach the server and show once in the channel. has and count look for
 * exact message text in a channel's msgList, and waitUntil follows each step because delivery is
 * not immediate.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.ecg.chatui.data.model.impl.message.MessageHelper;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.manager.MessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 3: the chat connection, what comes in (model, chat DB, the UI's stream) and what goes out. */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectionTest extends ChatUITestSupport {
    private static boolean has(ChatChannel channel, String text) {
        for (MsgItem item : channel.msgList) if (text.equals(item.msg)) return true;
        return false;
    }

    private static int count(ChatChannel channel, String text) {
        int n = 0;
        for (MsgItem item : channel.msgList) if (text.equals(item.msg)) n++;
        return n;
    }

    @Test
    public void roomMessagesComeIntoTheModelTheDatabaseAndTheUIAndTheirsGoOutAndBack() throws Exception {
        // A copy-on-write list is used because the subject's events are read while more may still
        // be added.
        List<Object> changed = new CopyOnWriteArrayList<>();
        ConversationManager.getInstance().getChatSubject().subscribe(changed::add);
        ChatChannel country = ChannelManager.getInstance().getCountryChannel();
        int unread = country.unreadCount;

        server.post("country", "u2", "Bram", "hello kingdom");
        waitUntil(() -> has(country, "hello kingdom"));
        assertTrue(changed.contains("country"));
        // One incoming message raises the unread count by exactly one.
        assertEquals(unread + 1, country.unreadCount);
        MsgItem received = country.msgList.get(country.msgList.size() - 1);
        received.localFilePath = "/voice/hello.mp3"; // a changed field is kept (as a downloaded voice file's path)
        // Updating the stored row must keep the changed field. The table is read back and matched
        // on text, sender and path together.
        DBManager.getInstance().updateMessage(received, country.getChatTable());
        boolean stored = false;
        for (MsgItem item : DBManager.getInstance().getMsgsByTime(country.getChatTable(), Integer.MAX_VALUE, 50)) {
            stored |= "hello kingdom".equals(item.msg) && "u2".equals(item.uid) && "/voice/hello.mp3".equals(item.localFilePath);
        }
        assertTrue(stored);

        MessageManager.getInstance().sendMessage(country, "hi all");
        // The player's own message must leave the sending list and appear exactly once in msgList.
        waitUntil(() -> has(country, "hi all") && country.sendingMsgList.isEmpty());
        assertEquals(1, count(country, "hi all"));
        // Index 1 is used because the room's first message is Bram's and the second is this one.
        Map<String, Object> sent = server.messages("country").get(1);
        assertEquals(ME, sent.get("uid"));
        assertEquals("hi all", sent.get("msg"));

        ChatChannel alliance = ChannelManager.getInstance().getAllianceChannel();
        // The at list is given as JSON, and its uid comes back on the received message's
        // inputAtList.
        WebSocketManager.getInstance().sendRoomMsgWithAt("@Bram hold", 1001, alliance, 0, "",
                "[{\"uid\":\"u2\",\"atNameText\":\"Bram\",\"startPos\":0}]");
        waitUntil(() -> has(alliance, "@Bram hold"));
        assertEquals("u2", alliance.msgList.get(alliance.msgList.size() - 1).inputAtList.get(0).getUid());
    }

    @Test
    public void userMessagesGoToTheConversationWithTheOtherPlayerAndDeletingForgetsIt() throws Exception {
        server.postTo(ME, "u3", "Cora", "psst");
        // The conversation is the channel keyed by the other player's uid, u3.
        ChatChannel chat = ChannelManager.getInstance().getChannel(2, "u3");
        waitUntil(() -> has(chat, "psst"));
        WebSocketManager.getInstance().sendUserMsg("u3", 2002, "hey", 0, 0);
        WebSocketManager.getInstance().singleChatSendMessageToUser("u3", "from the game", "c1");
        waitUntil(() -> has(chat, "hey") && has(chat, "from the game"));
        // Three user messages reach the server: the incoming one, one sent by sendUserMsg and one
        // sent by the game's singleChatSendMessageToUser.
        assertEquals(3, server.userMessages().size());

        // Deleting is reported to the server as user:u3 for this player.
        assertTrue(MessageHelper.deleteConversation(chat));
        waitUntil(() -> server.deletedBy(ME).contains("user:u3"));
        server.disconnectAll(); // logging in again, the deleted conversation does not come back
        waitUntil(() -> WebSocketManager.getInstance().isConnected());
        // A fresh room message after reconnecting shows that messages flow again after login
        // before the deleted conversation is checked empty.
        server.post("country", "u2", "Bram", "after login");
        waitUntil(() -> has(ChannelManager.getInstance().getCountryChannel(), "after login"));
        assertTrue(ChannelManager.getInstance().getChannel(2, "u3").msgList.isEmpty());
    }
}

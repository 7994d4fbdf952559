/*
 * Robolectric tests of the chat screen as reached from the game's back menu, run against the test
 * server with two accounts that each own one castle, the player's castle being selected. say()
 * posts messages through RealmNet's own API client by briefly swapping the stored token and
 * castle, then restoring them. openFromGame() opens the chat the way a player does, and rows()
 * renders the current channel's list adapter into short strings so whole feeds can be compared.
 * The fragment is reached through ChatServiceController, and tests poll with waitUntil because the
 * feed updates on its own polling.
 */
package com.melvetra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.util.ImageUtil;
import com.dalrolio.chatservice.view.ChatActivity;
import com.dalrolio.chatservice.view.ChatFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RealmOriginalChatTest extends RealmTestSupport {
    /**
     * Session tokens returned by signUp and the ids of the castles each account created, set anew
     * before every test.
     */
    private String player, rival, playerCastle, rivalCastle;

    @Before
    public void twoCastles() throws Exception {
        // The rival signs up first and the player last, so the player's session is the one left in
        // preferences before the player's castle is selected.
        freshChatFeed();
        rival = signUp("rival");
        rivalCastle = createCastle("Redkeep");
        player = signUp("player");
        playerCastle = createCastle("Stormhold");
        RealmNet.prefs(context).edit().putString("castle", playerCastle).commit();
    }

    /** Sends as the given castle through the app's own client, then signs the player back in. */
    private void say(String token, String castle, String channel, String text) throws Exception {
        // The current session is saved before the swap and restored after the call, so later UI
        // actions act as the player again.
        String ownToken = RealmNet.prefs(context).getString("token", ""), ownCastle = RealmNet.prefs(context).getString("castle", "");
        RealmNet.prefs(context).edit().putString("token", token).putString("castle", castle).commit();
        // The message text doubles as the request id, so distinct texts make distinct requests.
        RealmNet.api(context, "/v1/chat/send", RealmNet.selected(context).put("channel", channel).put("message", text).put("request_id", text));
        RealmNet.prefs(context).edit().putString("token", ownToken).putString("castle", ownCastle).commit();
    }

    /** Opens the chat from the game screen's back menu, the way a player does. */
    private ActivityController<ChatActivity> openFromGame() {
        // The back press opens the game menu, and item 3 is its chat entry.
        RealmGameActivity game = Robolectric.buildActivity(RealmGameActivity.class).setup().get();
        game.onBackPressed();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(3);
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Robolectric only records the start, so the recorded intent is replayed into a real
        // ChatActivity brought up to resumed.
        return Robolectric.buildActivity(ChatActivity.class, chat).setup();
    }

    private static ChatFragment fragment() {
        return ChatServiceController.getChatFragment();
    }

    /** The shown rows: name, text, whether a time header shows, whether it is on the own side. */
    private static List<String> rows() {
        ListView list = fragment().getCurrentChannel().messagesListView;
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built fresh from the adapter and reduced to "name: text", plus "
            // [time]" when its time label is visible and " [mine]" when the row's gravity includes
            // END, e.g. "Stormhold: hello from me [mine]".
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.nameLabel)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.messageText)).getText()
                    + (row.findViewById(R.id.timeLabel).getVisibility() == View.VISIBLE ? " [time]" : "")
                    + ((((LinearLayout) row).getGravity() & Gravity.END) == Gravity.END ? " [mine]" : ""));
        }
        return rows;
    }

    private void send(String text) {
        // Types into the reply field and clicks the send button, as a player would.
        fragment().replyField.setText(text);
        fragment().addReply.performClick();
    }

    @Test
    public void theKingdomFeedShowsSendersInOrderAndNewMessagesOnTheNextPoll() throws Exception {
        say(rival, rivalCastle, "kingdom", "first from the rival");
        say(player, playerCastle, "kingdom", "hello from me");
        // Channel type 0 is the kingdom feed the chat opens on.
        openFromGame();
        assertEquals(0, ChatServiceController.getCurrentChannelType());
        waitUntil(() -> rows().size() == 2);
        // The rival's row sits on the far side with a time header, the player's on the own side
        // without one.
        assertEquals("[Redkeep: first from the rival [time], Stormhold: hello from me [mine]]", rows().toString());

        // A message sent after opening shows without reopening, and its text also reaches
        // Native.latestChatInfo.
        say(rival, rivalCastle, "kingdom", "second from the rival");
        waitUntil(() -> rows().size() == 3);
        assertEquals("Redkeep: second from the rival", rows().get(2));
        assertTrue(org.cocos2dx.ext.Native.latestChatInfo.contains("second from the rival"));
    }

    @Test
    public void sendingReachesTheServerOnceAndAFailedSendKeepsTheText() throws Exception {
        openFromGame();
        waitUntil(() -> fragment() != null && fragment().addReply.isEnabled());
        // A whitespace-only message must not be sent: the two sends yield one row and one stored
        // server message.
        send("   ");
        send("for the realm");
        waitUntil(() -> rows().size() == 1);
        assertEquals("Stormhold: for the realm [time] [mine]", rows().get(0));
        // A successful send clears the reply field.
        assertEquals("", fragment().replyField.getText().toString());
        // Reads the kingdom channel from the start through the API to confirm the server stored
        // exactly one message.
        JSONObject read = RealmNet.api(context, "/v1/chat/read", RealmNet.selected(context).put("channel", "kingdom").put("after", 0));
        assertEquals(1, read.getJSONArray("messages").length());

        // With the server closed the send fails: a toast appears and the typed text stays in the
        // field for another try.
        server.close();
        send("lost words");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("lost words", fragment().replyField.getText().toString());
        // Retries the same text while the server is still down; after the button re-enables and
        // pending tasks run, the toast count stays at one.
        send("lost words");
        waitUntil(() -> fragment().addReply.isEnabled());
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("the error shows once", 1, ShadowToast.shownToastCount());
    }

    @Test
    public void theAllianceTabReadsAndSendsOnlyWithAnAlliance() throws Exception {
        openFromGame();
        // Channel type 1 is the alliance feed.
        View allianceTab = root(ChatServiceController.getCurrentActivity()).findViewById(R.id.allianceTab);
        allianceTab.performClick();
        assertEquals(1, ChatServiceController.getCurrentChannelType());
        // The short sleep lets the first alliance read finish before the disabled reply field is
        // checked.
        Thread.sleep(300);
        waitUntil(() -> !fragment().replyField.isEnabled());
        assertTrue(rows().isEmpty());
        assertNull("no error for a player without an alliance", ShadowToast.getLatestToast());

        // Once the server puts the player in an alliance, the feed fills and sending is enabled
        // again without reopening the chat.
        server.setAlliance("wolves");
        say(rival, rivalCastle, "alliance", "wolves gather");
        waitUntil(() -> rows().size() == 1 && fragment().replyField.isEnabled());
        send("on my way");
        waitUntil(() -> rows().size() == 2);
        assertEquals("Stormhold: on my way [mine]", rows().get(1));

        // Leaving the alliance empties the feed and disables replying again.
        server.setAlliance(null);
        waitUntil(() -> rows().isEmpty() && !fragment().replyField.isEnabled());
    }

    @Test
    public void reopeningTheChatForAnotherCastleStartsTheFeedAfresh() throws Exception {
        say(player, playerCastle, "kingdom", "from stormhold");
        ActivityController<ChatActivity> chat = openFromGame();
        waitUntil(() -> rows().size() == 1);
        assertTrue(rows().get(0).endsWith("[mine]"));
        // The first chat is fully torn down before the second open.
        chat.pause().stop().destroy();

        // A second castle of the same account becomes the selection; the old message still shows,
        // but no longer on the own side, because it came from another castle.
        String second = createCastle("Ashfort");
        RealmNet.prefs(context).edit().putString("castle", second).commit();
        openFromGame();
        waitUntil(() -> rows().size() == 1 && !rows().get(0).endsWith("[mine]"));
        assertEquals("Stormhold: from stormhold [time]", rows().get(0));
    }

    @Test
    public void mailDecorationIconsAreCopiedWhereTheChatLooksForThem() throws Exception {
        // Sets up a small file starting with the PNG signature and a JSON map from the chat's icon
        // name to its path under dresource.
        File dresource = new File(context.getFilesDir(), "dresource/mail");
        dresource.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dresource, "crown.png"))) { out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'}); }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "dresource/decor-mail-icons.json"))) {
            out.write("{\"mail_crown.png\": \"mail/crown.png\"}".getBytes("UTF-8"));
        }
        // Starting the game screen is what copies the icons, so no chat is opened here.
        Robolectric.buildActivity(RealmGameActivity.class).setup();
        assertTrue(new File(ImageUtil.getCommonPicLocalPath("mail_crown.png")).isFile());
    }
}

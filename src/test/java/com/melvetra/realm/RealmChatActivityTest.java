/*
 * Tests the chat screen against the realm server with two castles, Bob's and Alice's. Alice signs
 * in last, so her token and castle stay in prefs. `bobPosts` swaps Bob's session in for one send
 * and then restores hers. `stored` reads what the server holds in a channel. `rows` counts the
 * message text views on screen that contain a text, so each test waits until the screen shows
 * exactly what was sent.
 */
package com.melvetra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Job "Realm chat screen": RealmChatActivity against the realm-server stand-in, signed in as Alice. */
@RunWith(RobolectricTestRunner.class)
public class RealmChatActivityTest extends RealmTestSupport {
    private String bobToken, bobCastle;

    @Before
    public void twoCastles() throws Exception {
        // Bob signs up first and his token is kept. Alice signs up last, so the token saved in
        // prefs is hers, and her castle is then selected.
        bobToken = signUp("bob");
        bobCastle = createCastle("Bob Keep");
        signUp("alice");
        RealmNet.prefs(context).edit().putString("castle", createCastle("Alice Keep")).commit();
    }

    /** Bob posts through the app's own client under his session; Alice's session is restored after. */
    private void bobPosts(String channel, String text) throws Exception {
        // The restore sits in `finally`, so even a failed send cannot leave the rest of the test
        // running as Bob.
        String aliceToken = RealmNet.prefs(context).getString("token", ""), aliceCastle = RealmNet.prefs(context).getString("castle", "");
        RealmNet.prefs(context).edit().putString("token", bobToken).putString("castle", bobCastle).commit();
        try {
            // A fresh random request id makes each of Bob's posts a separate request.
            RealmNet.api(context, "/v1/chat/send", RealmNet.selected(context).put("channel", channel)
                    .put("message", text).put("request_id", UUID.randomUUID().toString()));
        } finally {
            RealmNet.prefs(context).edit().putString("token", aliceToken).putString("castle", aliceCastle).commit();
        }
    }

    /** The bodies the stand-in holds in a channel, read as Alice. */
    private List<String> stored(String channel) throws Exception {
        // Reading after 0 returns the channel from its start, so every stored body is listed.
        JSONArray messages = RealmNet.api(context, "/v1/chat/read",
                RealmNet.selected(context).put("channel", channel).put("after", 0)).getJSONArray("messages");
        List<String> bodies = new ArrayList<String>();
        for (int i = 0; i < messages.length(); i++) bodies.add(messages.getJSONObject(i).getString("body"));
        return bodies;
    }

    private static RealmChatActivity chat() {
        return Robolectric.buildActivity(RealmChatActivity.class).setup().get();
    }

    /** Message rows (not the input or buttons) that contain the text. */
    private static int rows(RealmChatActivity chat, String text) {
        int count = 0;
        // Input fields and buttons are themselves `TextView`s, so they are skipped to keep typed
        // text and button labels out of the count.
        for (View view : views(root(chat), TextView.class))
            if (!(view instanceof EditText) && !(view instanceof Button) && ((TextView) view).getText().toString().contains(text)) count++;
        return count;
    }

    /**
     * Finds the input by its hint text and the button by its label, through the app's translated
     * strings.
     */
    private void send(RealmChatActivity chat, String text) {
        field(chat, t("chat_hint")).setText(text);
        button(chat, t("chat_send")).performClick();
    }

    @Test
    public void kingdomShowsBothCastlesAndAMessageSentFromTheInputOnce() throws Exception {
        // One message from each castle is posted before the screen opens; each castle name and
        // each body must appear on exactly one row.
        bobPosts("kingdom", "Wolves at the gate");
        RealmNet.api(context, "/v1/chat/send", RealmNet.selected(context).put("channel", "kingdom")
                .put("message", "Raise the bridge").put("request_id", "alice-1"));
        RealmChatActivity chat = chat();
        waitUntil(() -> rows(chat, "Bob Keep") == 1 && rows(chat, "Wolves at the gate") == 1
                && rows(chat, "Alice Keep") == 1 && rows(chat, "Raise the bridge") == 1);

        send(chat, "Hold the line");
        // The input being emptied marks a finished send, and the server must have stored the
        // message.
        waitUntil(() -> rows(chat, "Hold the line") == 1 && field(chat, t("chat_hint")).getText().length() == 0);
        assertTrue(stored("kingdom").contains("Hold the line"));
        // The chat re-reads right after a send; the next send is answered after that read, so by then it has been shown.
        send(chat, "Second volley");
        waitUntil(() -> rows(chat, "Second volley") == 1);
        // Still one row after the later re-read, so a message is not shown twice.
        assertEquals(1, rows(chat, "Hold the line"));
    }

    @Test
    public void allianceTabReadsAndSendsInTheAllianceChannel() throws Exception {
        // Puts the castles in an alliance so the alliance channel can be read and written.
        server.setAlliance("wolves");
        bobPosts("alliance", "Muster at dawn");
        bobPosts("kingdom", "Market day");
        RealmChatActivity chat = chat();
        waitUntil(() -> rows(chat, "Market day") == 1);

        button(chat, t("chat_alliance")).performClick();
        waitUntil(() -> rows(chat, "Muster at dawn") == 1);
        // Switching to the alliance tab replaces the kingdom rows instead of adding to them; the
        // message sent there is stored only in the alliance channel.
        assertEquals(0, rows(chat, "Market day"));
        send(chat, "For the pack");
        waitUntil(() -> rows(chat, "For the pack") == 1);
        assertTrue(stored("alliance").contains("For the pack"));
        assertFalse(stored("kingdom").contains("For the pack"));
    }

    @Test
    public void withoutAnAllianceTheAllianceTabDisablesSendingUntilKingdomIsChosen() throws Exception {
        bobPosts("kingdom", "Market day");
        RealmChatActivity chat = chat();
        // The send button is looked up once, so the same view is checked both when disabled and
        // when enabled again.
        Button send = button(chat, t("chat_send"));
        waitUntil(() -> rows(chat, "Market day") == 1);

        button(chat, t("chat_alliance")).performClick();
        // Without an alliance, the tab shows an error row, hides the kingdom messages and disables
        // sending until the kingdom tab is chosen again.
        waitUntil(() -> rows(chat, t("error_chat_no_alliance")) == 1);
        assertFalse(send.isEnabled());
        assertEquals(0, rows(chat, "Market day"));

        button(chat, t("chat_kingdom")).performClick();
        waitUntil(() -> rows(chat, "Market day") == 1);
        assertTrue(send.isEnabled());
    }
}

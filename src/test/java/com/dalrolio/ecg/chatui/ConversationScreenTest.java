/*
 * Robolectric tests that drive the kingdom conversation screen the way a player would, through the
 * helpers of ConversationTestSupport. A fake chat server (server) posts messages first, the main
 * screen is opened, and each test waits until the rows appear before reading the views actually
 * shown. What the chat asks of the game is checked through the strings recorded in
 * Native.received. Static settings that a test changes, such as the name check, the length limit
 * or a blocked player, are set back in finally blocks so that later tests start from the usual
 * state.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.helper.MessageLimitHelper;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.emoj.model.EmojiSpan;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.ecg.chatui.activity.BlockConversationActivity;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.helper.MessageClickSpan;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.MessageImageItemView;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;
import com.dalrolio.ecg.chatui.widget.InputAtTextView;
import com.dalrolio.ecg.chatui.widget.InputView;

import org.cocos2dx.ext.Native;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Jobs 1-4, 8 and 10: the conversation's rows, sending, mentions, emoji, clicks, back to its list; the blocked players' list. */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreenTest extends ConversationTestSupport {
    /**
     * Counts only exact matches, so a message shown twice, once as sent and again as echoed, gives
     * 2 and fails the "sent once" check.
     */
    private static int count(List<String> texts, String text) {
        return Collections.frequency(texts, text);
    }

    /**
     * Keeps only the "setActionAfterResume:" calls, in the order the game received them, so a test
     * can compare the exact sequence of actions the chat handed over.
     */
    private static List<String> actions() {
        List<String> actions = new ArrayList<String>();
        for (String call : Native.received) if (call.startsWith("setActionAfterResume:")) actions.add(call);
        return actions;
    }

    /** The contacts page, scrolled to its end, shows a conversation whose preview is this. */
    private static boolean contactsShow(ChatMainActivity main, String preview) {
        // A RecyclerView only has views for the positions on screen, so each conversation list is
        // scrolled to its last item to bring rows near the end into being before shown() looks for
        // them.
        for (RecyclerView list : shown(root(main), RecyclerView.class)) {
            if (list.getAdapter() instanceof ConversationAdapter) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        }
        // scrollToPosition only requests a layout, so the screen is measured and laid out again
        // before the rows are searched.
        layout(main);
        // Matches by the preview's view id, so a player name or title with the same words does not
        // count as the preview.
        return shown(root(main), TextView.class).stream().anyMatch(v -> v.getId() == R.id.ecg_chatui_conversation_content && v.getText().toString().equals(preview));
    }

    /**
     * Seeds two kingdom messages and one private message to ME from Cora. It then checks their
     * order, sender and time tip, a send that completes, and the contacts page's preview and
     * titles.
     */
    @Test
    public void theConversationShowsItsMessagesInOrderWithSenderAndTimeAndTheListItsPreview() throws Exception {
        server.post("country", "u2", "Bram", "first");
        server.post("country", "u3", "Cora", "second");
        server.postTo(ME, "u3", "Cora", "psst");
        ChatMainActivity main = mainScreen();
        // layout() always returns true, which lets it run on every retry inside the condition;
        // without it, rows bound since the last pass would not be found.
        waitUntil(() -> layout(main) && row(main, "second") != null);
        List<String> contents = new ArrayList<String>();
        // Reads the adapter's data rather than the shown rows, so messages scrolled off screen are
        // still counted and ordered.
        for (RecyclerView list : shown(root(main), RecyclerView.class))
            if (list.getAdapter() instanceof ChatAdapter)
                for (IMessageView item : ((ChatAdapter) list.getAdapter()).getData()) {
                    contents.add(item.getMessage().getContent());
                    // a message of today tells only its hour and minute
                    if ("first".equals(item.getMessage().getContent())) assertTrue(item.getTimeTip().toString().matches("\\d\\d:\\d\\d"));
                }
        // The first half proves "first" is there. Without it, a missing "first" (-1) would still
        // be less than the index of "second".
        assertTrue(contents.indexOf("first") >= 0 && contents.indexOf("first") < contents.indexOf("second"));
        MessageItemView cora = row(main, "second");
        assertEquals("Cora", text(cora, R.id.ecg_chatui_name_text));
        // a message within five minutes of the last time tip has none
        assertEquals(View.GONE, cora.findViewById(R.id.ecg_chatui_chat_message_time_tip).getVisibility());

        // Waiting for the progress bar to hide, not just for the text, makes sure the send has
        // finished before the fail icon is checked; the text alone shows up while the message is
        // still sending.
        send(main, "hi all");
        waitUntil(() -> texts(main).contains("hi all") && row(main, "hi all").findViewById(R.id.ecg_chatui_chat_message_progressbar).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(main, "hi all").findViewById(R.id.ecg_chatui_chat_message_fail).getVisibility());

        ((ChatTabLayout) main.findViewById(R.id.ecg_chatui_chat_tab_layout)).getTabAt(2).select();
        // The third tab must list the private message from Cora with "psst" as its preview.
        waitUntil(() -> contactsShow(main, "psst"));
        for (RecyclerView list : shown(root(main), RecyclerView.class)) // no room the chat server has not given
            if (list.getAdapter() instanceof ConversationAdapter)
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) assertNotNull(((ConversationAdapter) list.getAdapter()).getItem(i).getTitle());
    }

    /**
     * One good send must reach the server exactly once. Then a blank text, a text over the length
     * limit and a send before the player has chosen a name must each be held back.
     */
    @Test
    public void wordsAreSentOnceAndEmptyTooLongOrRestrictedWordsAreNot() throws Exception {
        ChatMainActivity main = mainScreen();
        send(main, "hi all");
        waitUntil(() -> texts(main).contains("hi all"));
        // A local echo plus the server's copy would give two rows here.
        assertEquals(1, count(texts(main), "hi all"));
        assertEquals(1, server.messages("country").size());

        Thread.sleep(1100); // the least time between two messages
        // Spaces only; nothing may be sent, which the final server count proves.
        send(main, "   ");
        // With a limit of 5, "far too long" (12 characters) is over it, so the length tip dialog
        // shows instead of a send.
        MessageLimitHelper.setLimit(5);
        send(main, "far too long");
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the length tip
        // Set back to -1 so the limit of 5 does not carry into the name check or into later tests,
        // since statics persist.
        MessageLimitHelper.setLimit(-1);
        // With the name check on and no name chosen, a send must be refused with the kingdom's
        // "choose your name" alert.
        ChatServiceController.name_check_enable = true;
        ChatServiceController.nameNicked = false;
        // The finally block restores both flags even if an assertion fails, so other tests can
        // still send.
        try {
            send(main, "no name yet");
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals("Choose your name before you chat in the kingdom.",
                    text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.alertTextView));
        } finally {
            ChatServiceController.name_check_enable = false;
            ChatServiceController.nameNicked = true;
        }
        // Gives any send the screen posted time to run; the count staying at 1 proves none of the
        // three refused texts reached the server.
        Thread.sleep(300);
        idle();
        assertEquals(1, server.messages("country").size());
    }

    @Test
    public void aMentionIsOfferedSentWithItsPositionAndHighlighted() throws Exception {
        server.post("country", "u2", "Bram", "hello");
        ChatMainActivity main = mainScreen();
        waitUntil(() -> texts(main).contains("hello"));
        InputAtTextView edit = (InputAtTextView) input(main).findViewById(R.id.ecg_chatui_input_edit);
        // The "B" is appended separately so the suggestion filter reacts to typing after the "@",
        // as it would for a player.
        edit.setText("hey @");
        edit.append("B");
        waitUntil(() -> edit.getAdapter().getCount() > 0);
        assertEquals("Bram", ((com.dalrolio.ecg.chatui.data.model.IFriend) edit.getAdapter().getItem(0)).getName());
        AdapterView.OnItemClickListener pick = edit.getOnItemClickListener();
        // Calls the picker's listener directly with position 0, the first suggestion.
        pick.onItemClick(null, null, 0, 0);
        // Picking replaces the typed "@B" with the full "@Bram" and adds a space.
        assertEquals("hey @Bram ", edit.getText().toString());
        edit.append("come");
        input(main).findViewById(R.id.ecg_chatui_input_message).performClick();

        waitUntil(() -> texts(main).contains("hey @Bram come"));
        @SuppressWarnings("unchecked")
        Map<String, Object> at = ((List<Map<String, Object>>) server.messages("country").get(1).get("at")).get(0);
        assertEquals("u2", at.get("uid"));
        assertEquals("@Bram", at.get("atNameText"));
        // "hey " is 4 characters, so the "@" starts at index 4.
        assertEquals(4L, ((Number) at.get("startPos")).longValue());
        Spanned shown = (Spanned) row(main, "hey @Bram come").getContentView().getText();
        ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The colour runs from 4 to 9, the five characters of "@Bram", and leaves " come"
        // uncoloured.
        assertEquals(4, shown.getSpanStart(spans[0]));
        assertEquals(9, shown.getSpanEnd(spans[0]));
    }

    /** The first emoji of the panel's page. */
    private static View emoji(ViewPager pages, int page) {
        GridView grid = (GridView) pages.getAdapter().instantiateItem(pages, page);
        return grid.getAdapter().getView(0, null, grid);
    }

    /**
     * The panel has two pages. A cell on the first page only types its code into the input, while
     * a cell on the second sends a sticker at once and shows it as a picture; typed emoji in a
     * received row become EmojiSpans.
     */
    @Test
    public void theEmojiPanelTypesEmojiAndSendsStickersThatShowAsPictures() throws Exception {
        ChatMainActivity main = mainScreen();
        CheckBox emoji = (CheckBox) input(main).findViewById(R.id.ecg_chatui_input_emoji);
        emoji.performClick();
        View panel = input(main).findViewById(R.id.ecg_chatui_input_emoj_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewPager pages = (ViewPager) panel.findViewById(R.id.ecg_chatui_emoji_panel_pager_view);
        // Page 0 holds typed emoji and page 1 holds stickers, as the two clicks below show.
        assertEquals(2, pages.getAdapter().getCount());

        emoji(pages, 0).performClick();
        // Nothing is sent yet; the emoji's code only lands in the input.
        assertEquals("[smile]", ((TextView) input(main).findViewById(R.id.ecg_chatui_input_edit)).getText().toString());

        // The pager is moved to the sticker page before its cell is clicked.
        pages.setCurrentItem(1);
        emoji(pages, 1).performClick();
        waitUntil(() -> !shown(root(main), MessageImageItemView.class).isEmpty());
        // The sticker goes out as post type 303 with its code as the text, and it is the first
        // message on the server because the typed emoji was never sent.
        assertEquals(303L, server.messages("country").get(0).get("post"));
        assertEquals("[cheer]", server.messages("country").get(0).get("msg"));
        // A non-null drawable shows the row loaded the sticker's picture.
        assertNotNull(((ImageView) shown(root(main), MessageImageItemView.class).get(0).findViewById(R.id.ecg_chatui_chat_message_image)).getDrawable());

        server.post("country", "u2", "Bram", "well played [laugh]"); // a row shows typed emoji as the input does
        waitUntil(() -> layout(main) && row(main, "well played") != null);
        Spanned words = (Spanned) row(main, "well played").getContentView().getText();
        // Exactly one span, for "[laugh]"; the plain words around it get none.
        assertEquals(1, words.getSpans(0, words.length(), EmojiSpan.class).length);
    }

    /**
     * Every button of the input bar (voice, red package, send, emoji) must show a picture with
     * more than one colour, meaning a word is drawn on it.
     */
    @Test
    public void theInputBarsButtonsShowAWord() throws Exception {
        InputView bar = input(mainScreen());
        for (int id : new int[] {R.id.ecg_chatui_input_voice_button, R.id.ecg_chatui_input_red_package, R.id.ecg_chatui_input_message})
            assertTrue(hasWord(((ImageView) bar.findViewById(id)).getDrawable()));
        assertTrue(hasWord(((CheckBox) bar.findViewById(R.id.ecg_chatui_input_emoji)).getButtonDrawable()));
    }

    /**
     * Holding a message opens its five actions in order. A coordinate in the text, an equipment
     * link and a game-action message must each send one action to the game.
     */
    @Test
    public void linksReachTheGameOnceAndHoldingAMessageOffersItsActions() throws Exception {
        // The text "600: 350" is what the row turns into a coordinate link.
        server.post("country", "u2", "Bram", "meet at 600: 350");
        // Post type 3 with attachment 42; the "1|equip_sword" text carries the equipment.
        server.post("country", "u2", "Bram", "1|equip_sword", 3, "attachmentId", "42");
        // Post type 26 with "fountain-7" as its action arguments; this row acts on a tap of the
        // whole message rather than through a span.
        server.post("country", "u2", "Bram", "fountain!", 26, "actionArgs", "fountain-7");
        ChatMainActivity main = mainScreen();
        waitUntil(() -> row(main, "fountain!") != null);
        assertTrue(row(main, "600: 350").getContentView().performLongClick());
        // The popup is read from the application's shadow, which records the latest PopupWindow
        // shown.
        android.widget.PopupWindow actions = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(actions.isShowing());
        List<String> titles = new ArrayList<String>();
        for (TextView action : shown(actions.getContentView(), TextView.class)) titles.add(action.getText().toString());
        assertEquals(java.util.Arrays.asList("Copy", "Translate", "Message", "Block", "Report"), titles);

        TextView coordinate = row(main, "600: 350").getContentView();
        Spanned spanned = (Spanned) coordinate.getText();
        // The first MessageClickSpan is clicked directly instead of tapping a position in the
        // text.
        spanned.getSpans(0, spanned.length(), MessageClickSpan.class)[0].onClick(coordinate);
        TextView equipment = row(main, "equip_sword").getContentView();
        spanned = (Spanned) equipment.getText();
        spanned.getSpans(0, spanned.length(), MessageClickSpan.class)[0].onClick(equipment);
        row(main, "fountain!").getContentView().performClick();
        // Comparing the whole list proves each action reached the game exactly once and in the
        // order clicked. For example, the coordinate gives "gotoCoordinate,600,350,,false" and the
        // equipment gives "showEquipment,,,42,true".
        assertEquals(java.util.Arrays.asList("setActionAfterResume:gotoCoordinate,600,350,,false",
                "setActionAfterResume:showEquipment,,,42,true",
                "setActionAfterResume:showGamePopupView,,26,fountain-7,false"), actions());

    }

    /**
     * Blocking Cora must hide her conversation from the contacts page and add a "Blocked players"
     * row. That row must list her, and picking her must open her chat.
     */
    @Test
    public void theBlockedPlayersRowOpensTheirListAndItsRowTheirChat() throws Exception {
        server.postTo(ME, "u3", "Cora", "psst");
        // Waits until Cora's private channel (type 2) holds the message, so the block applies to
        // an existing conversation.
        waitUntil(() -> !ChannelManager.getInstance().getChannel(2, "u3").msgList.isEmpty());
        GameAction.shieldUser("u3", "Cora"); // the message's "Block"
        try {
            // Blocking tells the game "shieldPlayer:u3".
            assertTrue(Native.received.contains("shieldPlayer:u3"));
            ChatMainActivity main = mainScreen();
            ((ChatTabLayout) main.findViewById(R.id.ecg_chatui_chat_tab_layout)).getTabAt(2).select();
            // Her preview must be gone and the "Blocked players" row shown.
            waitUntil(() -> !contactsShow(main, "psst") && shown(root(main), TextView.class).stream().anyMatch(v -> v.getText().toString().equals("Blocked players")));
            View blockedRow = shown(root(main), TextView.class).stream().filter(v -> v.getText().toString().equals("Blocked players")).findFirst().get();
            ((View) blockedRow.getParent()).performClick();
            BlockConversationActivity blocked = open(main, BlockConversationActivity.class);
            ListView list = (ListView) blocked.findViewById(R.id.ecg_chatui_list);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Cora", list.getAdapter().getItem(0).toString());
            // Picking the only row opens ChatActivity for u3.
            list.performItemClick(null, 0, 0);
            assertEquals("u3", open(blocked, ChatActivity.class).getIntent().getStringExtra(ChatActivity.EXTRA_ID));
        } finally {
            // Unblocking in finally lets later tests see Cora's conversation again.
            GameAction.unShieldUser("u3", "Cora");
        }
    }

    /**
     * Back from a conversation opened from the contacts list just finishes it. Back from one the
     * game reopened must start the main screen, since no list lies beneath it.
     */
    @Test
    public void backFromAConversationTheGameReopenedGoesToTheListItCameFrom() throws Exception {
        server.postTo(ME, "u3", "Cora", "psst");
        ChatMainActivity main = mainScreen();
        ((ChatTabLayout) main.findViewById(R.id.ecg_chatui_chat_tab_layout)).getTabAt(2).select();
        waitUntil(() -> contactsShow(main, "psst"));
        View conversation = shown(root(main), TextView.class).stream().filter(v -> v.getText().toString().equals("psst")).findFirst().get();
        ((View) conversation.getParent()).performClick();
        ChatActivity chat = open(main, ChatActivity.class);
        waitUntil(() -> layout(chat) && texts(chat).contains("psst"));
        assertEquals("Cora", text(root(chat), R.id.ecg_chatui_actionbar_title));
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        // No activity is started, because the list is already under the finished chat.
        assertNull(shadowOf(chat).getNextStartedActivity()); // opened from the list: the list is under it

        ServiceInterface.showChatActivity(game, 2, false); // the game reopens the player's conversation
        ChatActivity again = open(game, ChatActivity.class);
        waitUntil(() -> layout(again) && texts(again).contains("psst"));
        again.onBackPressed();
        // Here the chat was started by the game, so back starts ChatMainActivity itself.
        assertEquals(ChatMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}

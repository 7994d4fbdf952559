/*
 * Tests the main chat screen. The new-chat switch chooses which chat activity the game's chat
 * entry opens, and the three tabs show titles and unread tips as configured. The chosen tab
 * survives recreation, and back returns to the game. The country tab has a battlefield sub-tab
 * only while the server reports a battle room, and a prompt from the game shows as a dialog over
 * the screen. tab reaches into each tab's custom view, where the title, count and dot live.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.chatservice.view.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;
import com.melvetra.realm.RealmGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import chatserver.ChatServerStandIn;

/** Jobs 1, 2 and 6: the switch, the main screen with its tabs, a native prompt over it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ConversationTestSupport {
    private static View tab(ChatMainActivity main, int position) {
        // Titles and tips are views inside each tab's custom view, not the tab's own text.
        return ((ChatTabLayout) main.findViewById(R.id.ecg_chatui_chat_tab_layout)).getTabAt(position).getCustomView();
    }

    @Test
    public void theSwitchChoosesWhichChatScreenTheGamesChatEntryOpens() throws Exception {
        ChatMainActivity main = mainScreen();
        // The main screen opens on the country tab.
        assertEquals(ChatMainActivity.TAB_COUNTRY, ((ViewPager) main.findViewById(R.id.ecg_chatui_chat_view_pager)).getCurrentItem());

        // With the switch off, the chat entry starts the chatservice package's older ChatActivity,
        // not the chatui one.
        switchNewChat(false);
        chatFromBackMenu();
        assertEquals(ChatActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenHasItsTabsShowsTipsAsTheConfigSaysKeepsItsTabAndGoesBackToTheGame() throws Exception {
        ChatMainActivity main = mainScreen();
        assertEquals("Kingdom", text(tab(main, 0), R.id.ecg_chatui_tab_title));
        assertEquals("Alliance", text(tab(main, 1), R.id.ecg_chatui_tab_title));
        assertEquals("Contacts", text(tab(main, 2), R.id.ecg_chatui_tab_title));
        // The battlefield sub-tab stays hidden while no battle room exists.
        assertEquals(View.GONE, main.findViewById(R.id.ecg_chatui_tab_sub_layout).getVisibility());

        // the config: alliance tab tips are a number, the country's a dot
        server.post("alliance-a1", "u2", "Bram", "to arms");
        // An unread alliance message shows up as a count on the alliance tab.
        waitUntil(() -> tab(main, 1).findViewById(R.id.ecg_chatui_tab_count).getVisibility() == View.VISIBLE);
        assertEquals("1", text(tab(main, 1), R.id.ecg_chatui_tab_count));
        // A count of 150 is shown as "99+".
        main.setTabTip(ChatMainActivity.TAB_ALLIANCE, 150);
        assertEquals("99+", text(tab(main, 1), R.id.ecg_chatui_tab_count));
        // The country tab's tip is a dot: even with 3 unread, the count stays hidden.
        main.setTabTip(ChatMainActivity.TAB_COUNTRY, 3);
        assertEquals(View.VISIBLE, tab(main, 0).findViewById(R.id.ecg_chatui_tab_dot).getVisibility());
        assertEquals(View.GONE, tab(main, 0).findViewById(R.id.ecg_chatui_tab_count).getVisibility());

        // A controller is built from the main screen's intent so that recreate can be driven;
        // selecting tab 2, Contacts, and recreating must keep position 2.
        ActivityController<ChatMainActivity> controller = open(ChatMainActivity.class, main.getIntent());
        ((ChatTabLayout) controller.get().findViewById(R.id.ecg_chatui_chat_tab_layout)).getTabAt(2).select();
        controller.recreate();
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.ecg_chatui_chat_view_pager)).getCurrentItem());

        // Back starts the game's RealmGameActivity and finishes the chat screen.
        controller.get().findViewById(R.id.ecg_chatui_actionbar_back).performClick();
        assertEquals(RealmGameActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theCountryTabOffersTheBattleChatOnlyWhileTheChatHasABattleRoom() throws Exception {
        // battleOpen is a static flag that has the server report a battle room; the finally block
        // clears it so other tests see none.
        ChatServerStandIn.battleOpen = true;
        try {
            server.disconnectAll(); // the player logs in again and hears of the battle room
            // The controller learns about the battle room during the new login, so the screen
            // opens only after it does.
            waitUntil(() -> com.dalrolio.chatservice.controller.ChatServiceController.getInstance().needShowBattleFieldChannel());
            ChatMainActivity main = mainScreen();
            TextView battle = (TextView) main.findViewById(R.id.ecg_chatui_tab_sub_layout);
            assertEquals(View.VISIBLE, battle.getVisibility());
            assertEquals("Battlefield", battle.getText().toString());
            // Entering the battle chat flips the sub-tab to offer Kingdom, the way back, and the
            // first tab's title becomes Battlefield.
            battle.performClick();
            assertTrue(main.isBattleEnter());
            assertEquals("Kingdom", battle.getText().toString());
            assertEquals("Battlefield", text(tab(main, 0), R.id.ecg_chatui_tab_title));
        } finally {
            ChatServerStandIn.battleOpen = false;
        }
    }

    @Test
    public void aPromptFromTheGameShowsOverTheMainScreen() throws Exception {
        ChatMainActivity main = mainScreen();
        // Prompts from the game show only while game_notify_native_show_tip is on.
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("game_notify_native_show_tip", true));
        engine(() -> ECGNaviteAdapter.notifNativeShowPrompt("Your castle is under attack", true));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        TextView prompt = (TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(com.dalrolio.chatservice.R.id.alertTextView);
        assertEquals("Your castle is under attack", prompt.getText().toString());
        // The prompt sits over the main screen and does not close it.
        assertFalse(main.isFinishing());
    }
}

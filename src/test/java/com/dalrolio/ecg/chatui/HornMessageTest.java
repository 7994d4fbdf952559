/*
 * Tests sending a horn from the main screen's input field and showing other players' horns in a
 * banner. Native.answer fixes what the game returns to the horn-count, coin and ban-time checks,
 * and Native.received records each call made to the game, which hornSent searches for a
 * sendHornMessage call. hornsOn turns on the native switch that shows the horn checkbox.
 * gameAnswersAsBefore resets the answers and the two first-use flags in ConfigManager, so every
 * test starts from the first-horn confirmation.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.lib.R;

import org.cocos2dx.ext.Native;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: a horn is checked with the game, sent through it and shown in the banner; refused ones are not sent. */
@RunWith(RobolectricTestRunner.class)
public class HornMessageTest extends ConversationTestSupport {
    @org.junit.Before
    public void hornsOn() {
        // This must run before mainScreen, because hornMode asserts that the checkbox is shown.
        SwitchManager.setNativeSwitch("ecg_chat_horn", true);
    }

    @After
    public void gameAnswersAsBefore() {
        SwitchManager.setNativeSwitch("ecg_chat_horn", false);
        // The answers go back to null, and the first-use flags back to true, so that later tests
        // see the state before these tests ran.
        Native.answer("isHornEnough", null);
        Native.answer("isCornEnough", null);
        Native.answer("getHornBanedTime", null);
        ConfigManager.isFirstUserHorn = true;
        ConfigManager.isFirstUserCornForHorn = true;
    }

    private static boolean hornSent(String text) {
        // Each recorded call reads as name:arguments; the comma after the text keeps "paid" from
        // matching a longer text that merely starts with it.
        for (String call : Native.received) if (call.startsWith("sendHornMessage:" + text + ",")) return true;
        return false;
    }

    private static void hornMode(ChatMainActivity main) {
        // The checkbox sits in the input view and is only shown while the horn switch is on.
        CheckBox horn = (CheckBox) input(main).findViewById(R.id.ecg_chatui_input_horn);
        assertTrue(horn.isShown());
        horn.performClick();
    }

    @Test
    public void aHornIsConfirmedSentThroughTheGameAndShownInTheBanner() throws Exception {
        ChatMainActivity main = mainScreen();
        hornMode(main);
        send(main, "to arms!");
        Dialog confirm = ShadowDialog.getLatestDialog(); // the first horn asks first
        assertTrue(confirm.isShowing());
        assertFalse(hornSent("to arms!"));
        // Only the confirmation's OK sends the horn, here with false as the argument after the
        // text.
        confirm.findViewById(R.id.horn_message_ok_layout).performClick();
        assertTrue(hornSent("to arms!,false"));

        // A horn from another player comes in on the country channel, with the post type that the
        // banner shows.
        server.post("country", "u2", "Bram", "dragons at the gate", 6);
        View banner = main.findViewById(R.id.horn_scroll_layout);
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Bram", text(banner, R.id.horn_name));
        assertEquals("dragons at the gate", text(banner, R.id.horn_scroll_text));
        banner.findViewById(R.id.horn_close_btn).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aHornPaidWithCoinsTheGameSaysAreShortOrWithNoPriceIsNotSent() throws Exception {
        // The first-use coin flag is off, so no first-time prompt comes up; with the coin check
        // answering false, the player gets a dialog saying gold is short and nothing is sent.
        ConfigManager.isFirstUserCornForHorn = false;
        Native.answer("isHornEnough", 5);
        Native.answer("isCornEnough", false);
        ChatMainActivity main = mainScreen();
        hornMode(main);
        send(main, "free gold");
        Dialog shortOfCoins = ShadowDialog.getLatestDialog();
        assertEquals("You do not have enough gold.", text(shortOfCoins.getWindow().getDecorView(), R.id.horn_message_title));
        shortOfCoins.findViewById(R.id.horn_message_ok_layout).performClick();

        // With the horn check answering -1, sending opens no new dialog, so the latest dialog is
        // still the gold one, and nothing is sent.
        Native.answer("isHornEnough", -1);
        send(main, "no price");
        assertTrue(ShadowDialog.getLatestDialog() == shortOfCoins);

        // Once the coin check passes, the horn is sent with true as the argument after the text.
        Native.answer("isHornEnough", 5);
        Native.answer("isCornEnough", true);
        send(main, "paid");
        assertTrue(hornSent("paid,true"));
        assertFalse(hornSent("free gold") || hornSent("no price"));
    }

    @Test
    public void aBannedPlayersHornIsNotSent() throws Exception {
        // A ban time of 3600 from the game stops the horn before it reaches sendHornMessage.
        Native.answer("getHornBanedTime", 3600);
        ChatMainActivity main = mainScreen();
        hornMode(main);
        send(main, "let me shout");
        assertFalse(hornSent("let me shout"));
    }
}

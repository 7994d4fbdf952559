/*
 * Robolectric tests of the hidden developer entrance on the main screen's title bar. With the
 * game's developer switch on, seven taps whose first and last fall within a second open a password
 * dialog; slower, fewer or switched-off taps open nothing. Time is advanced by idling
 * Robolectric's main looper between taps, so the spacing is exact. Each screen is opened through
 * mainScreen, which sets the switch and clears earlier dialogs, and the switch is turned off after
 * each test.
 */
package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.lib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Job 5: seven quick taps on the main screen's bar ask the developers' password, while the game's switch is on. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperEntranceTest extends ChatUITestSupport {
    /**
     * The screen and its title bar are set by mainScreen and used by tap, so mainScreen must run
     * first.
     */
    private ChatMainActivity main;
    private View bar;

    /**
     * The switch is turned off after each test so it does not carry into later tests.
     */
    @After
    public void switchOff() throws Exception {
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_chat_developer_switch_ad", false));
    }

    private void mainScreen(boolean developerSwitch) throws Exception {
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_chat_developer_switch_ad", developerSwitch));
        // Type 0 opens the main screen from the game.
        ServiceInterface.showChatActivity(game, 0, false);
        main = open(game, ChatMainActivity.class);
        bar = main.findViewById(R.id.ecg_chatui_actionbar_title);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the device is up for more than a second
        // Clears dialogs recorded before any taps, so only a dialog the taps open is found.
        ShadowAlertDialog.reset();
    }

    /** Taps on the bar, the given time apart. */
    private void tap(int times, long apartMillis) {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(apartMillis));
            bar.performClick();
        }
    }

    @Test
    public void sevenTapsInASecondAskAMaskedPasswordAndAWrongOneOpensNothing() throws Exception {
        mainScreen(true);
        tap(7, 100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        EditText password = (EditText) shadowOf(dialog).getView();
        // The password field must mask its text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        password.setText("letmein");
        // A wrong password opens nothing once the posted click has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's button posts its click
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void slowerTapsFewerTapsOrTheSwitchOffAskNothing() throws Exception {
        mainScreen(true);
        // Six taps are too few however fast.
        tap(6, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The 2 s gap pushes the first six out of any one-second window.
        tap(1, 2000);
        tap(6, 170); // seven taps, the first 1.02 s before the last
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The last seven are now the six 170 ms-apart taps plus this one: 5 × 170 = 850 ms, under
        // a second.
        tap(1, 0); // the last seven: within a second
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Reopening with the switch off: even seven taps at once ask nothing.
        mainScreen(false);
        tap(7, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

/*
 * Robolectric tests of chat rules held in static managers: switch lookups with and without the
 * game's settings, a reminder dialog shown at most once per day, the same reminder on every chat
 * entry under an edited config, and the message length limit with its tip. shownText reads only a
 * dialog that is still showing, so after a dismiss it stays null until a new dialog appears.
 */
package com.dalrolio.chatservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.helper.MessageLimitHelper;
import com.dalrolio.chatservice.chatui.time.TimeHelper;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import gameservices.ChatConfigService;

/** The rules the chat's jobs rest on: switch defaults, the civility dialog's day, the message length limit. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends ChatServiceTestSupport {

    private static String shownText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.customDialogContent)).getText().toString();
    }

    @Test
    public void switchesFallBackToTheirDefaultsUntilTheGameSetsThem() {
        assertFalse(SwitchManager.isEnable("new_redpacket_result_ui")); // local default
        assertFalse(SwitchManager.isEnable("forum_log_android"));      // server default
        // A name with no default reads as disabled.
        assertTrue(SwitchManager.isDisable("no_such_switch"));
        SwitchManager.setNativeSwitch("forum_log_android", true);
        // A native setting takes effect even for a name with no default.
        SwitchManager.setNativeSwitch("no_such_switch", true);
        assertTrue(SwitchManager.isEnable("forum_log_android"));
        assertTrue(SwitchManager.isEnable("no_such_switch"));
        SwitchManager.setNativeSwitch("forum_log_android", false);
        SwitchManager.setNativeSwitch("no_such_switch", false);
        assertTrue(SwitchManager.isDisable("forum_log_android"));
    }

    @Test
    public void theDailyCivilityDialogShowsOncePerCalendarDay() {
        // The same dialog configuration that the third test restores in its finally block.
        MaskWordManager.setDialogConfig("", 1);
        // Clears any record of an earlier showing, so the first call below shows the dialog.
        game.getSharedPreferences("mask_word_file", Context.MODE_PRIVATE).edit().clear().commit();
        MaskWordManager.showDialog(game);
        assertEquals(LanguageManager.getLangByKey("9711402"), shownText());
        ShadowDialog.getLatestDialog().dismiss();

        MaskWordManager.showDialog(game);
        assertNull(shownText());

        // 24 * 3600 = 86400 is one day if getCurrentTime counts seconds, as this step assumes;
        // stored as the last showing, it makes the next call fall on a new day.
        long yesterday = TimeManager.getInstance().getCurrentTime() - 24 * 3600;
        game.getSharedPreferences("mask_word_file", Context.MODE_PRIVATE).edit().putLong("previous_show_time", yesterday).commit();
        MaskWordManager.showDialog(game);
        assertEquals(LanguageManager.getLangByKey("9711402"), shownText());

        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.JANUARY, 5, 1, 0);
        long morning = day.getTimeInMillis();
        day.set(Calendar.HOUR_OF_DAY, 23);
        // isSameDay takes milliseconds here: 01:00 and 23:00 on one date count as one day, while
        // the same hour a month later does not.
        assertTrue(TimeHelper.isSameDay(morning, day.getTimeInMillis()));
        day.set(Calendar.MONTH, Calendar.FEBRUARY);
        assertFalse(TimeHelper.isSameDay(morning, day.getTimeInMillis()));
    }

    @Test
    public void theEveryEntryReminderShowsEachTimeTheGameOpensTheChat() throws Exception {
        JSONObject config = new JSONObject(ChatConfigService.DEFAULT_DOCUMENT);
        // Frequency 2 is the setting under which the test expects the reminder on every entry.
        config.getJSONObject("purification").put("frequency", 2);
        ChatConfigService.document = config.toString();
        UserManager.getInstance().currentUserId = "chat-user-3";
        // Switches new_chat_setting on for this test, and the finally block switches it off again.
        engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("new_chat_setting", true));
        try {
            // Runs only after the edited document and the switch are in place.
            ConfigManager.getInstance().init();
            for (int entry = 0; entry < 2; entry++) {
                ActivityController<ChatMainActivity> main = openNewChat();
                assertEquals(LanguageManager.getLangByKey("9711402"), shownText());
                ShadowDialog.getLatestDialog().dismiss();
                // A full teardown, so the next pass opens the chat afresh.
                main.pause().stop().destroy();
            }
        } finally {
            ChatConfigService.document = ChatConfigService.DEFAULT_DOCUMENT;
            MaskWordManager.setDialogConfig("", 1);
            engine(() -> ECGNaviteAdapter.notifyUserSettingSwitchChange("new_chat_setting", false));
            // Drains the work still queued on the main looper so that it does not spill into later
            // tests.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tooLongAMessageIsRefusedWithATip() {
        MessageLimitHelper.setLimit(5);
        assertTrue(MessageLimitHelper.isLimit("hello!"));
        // Nine characters, yet not over the limit: the test expects the surrounding spaces not to
        // count, which leaves the five of hello.
        assertFalse(MessageLimitHelper.isLimit("  hello  "));
        // An empty message is not over the limit either.
        assertFalse(MessageLimitHelper.isLimit(""));
        MessageLimitHelper.showLimitTip(game.getApplicationContext());
        // With the application context no tip dialog appears; with the activity one does.
        assertNull(shownText());
        MessageLimitHelper.showLimitTip(game);
        assertEquals(LanguageManager.getLangByKey("560000"), shownText());
        MessageLimitHelper.setLimit(-1);
        // With the limit at -1, even a long message passes.
        assertFalse(MessageLimitHelper.isLimit("a message of any length"));
    }
}

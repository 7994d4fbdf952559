/*
 * Drives the chat service through the static ECGNaviteAdapter entry points, each inside
 * engine(...), and then checks the effect where it lands: ECGUtils and ChatUIManager flags, the
 * intent started from the game activity, the WebSocketManager outbox, the shadow vibrator, the
 * user setting in ConfigManager, dialogs posted to the main looper, and callbacks awaited with
 * waitForNative. Switches set through notifyUserSettingSwitchChange are shared state that later
 * adapter calls read, so several tests set a switch and then call in the same block. Dialog checks
 * idle the main looper first so that queued main-thread work, such as showing the dialog, has run.
 */
package com.dalrolio.chatservice.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolio.chatservice.ChatServiceTestSupport;
import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.net.WebSocketManager;

import org.cocos2dx.ext.Native;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/** The game's calls into the chat service (ECGNaviteAdapter), made on the engine's GL thread once the game screen is up. */
@RunWith(RobolectricTestRunner.class)
public class ECGNaviteAdapterTest extends ChatServiceTestSupport {

    @Test
    public void gameFlagsAndSwitchesAreReadBackByTheChat() throws Exception {
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.setFormatMessageDisable(true);
                // The two arguments read back inverted: false here leaves crop on, and true here
                // turns translate off.
                ECGNaviteAdapter.setTimeLineDisable(false, true);
                ECGNaviteAdapter.setScreenShotEnable(true);
                // forum_android drives timeLineEnable, and new_chat_setting drives enableChatUI.
                ECGNaviteAdapter.notifyUserSettingSwitchChange("forum_android", true);
                ECGNaviteAdapter.notifyUserSettingSwitchChange("new_chat_setting", true);
            }
        });
        assertFalse(ECGUtils.formatMessageEnable());
        assertTrue(ECGUtils.timeLineCropEnable());
        assertFalse(ECGUtils.timeLineTranslateEnable());
        assertTrue(ECGUtils.screenShotEnable());
        // envelopeMessageEnable is not set in this test and is expected off.
        assertFalse(ECGUtils.envelopeMessageEnable());
        assertTrue(ECGUtils.timeLineEnable());
        assertFalse(ECGUtils.timeLineReviewEnable()); // server default: off
        assertTrue(ChatUIManager.enableChatUI());

        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.notifyUserSettingSwitchChange("forum_android", false);
                // The key with the _android suffix reaches the same switch as new_chat_setting, so
                // turning it off makes enableChatUI false below.
                ECGNaviteAdapter.notifyUserSettingSwitchChange("new_chat_setting_android", false);
            }
        });
        assertFalse(ECGUtils.timeLineEnable());
        assertFalse(ChatUIManager.enableChatUI());
    }

    @Test
    public void storePageOpensForTheGameAndTheComplaintDialogShows() throws Exception {
        // jumpAppStoreToComment returns true and starts a view intent on the market scheme for the
        // game's own package.
        assertTrue(engine(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ECGNaviteAdapter.jumpAppStoreToComment();
            }
        }));
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());

        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.showComplaintView();
            }
        });
        // The complaint view is shown through the main looper, so the looper is idled before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customDialogContent);
        assertEquals(game.getString(R.string.chat_complaint_text), text.getText().toString());
    }

    @Test
    public void messagesAndCrossServerGroupsGoToTheChatServerWhileTheSwitchAllows() throws Exception {
        // Messages already in the outbox are counted out, and only the messages sent here are
        // checked, by their offset from before.
        int before = WebSocketManager.getInstance().getOutbox().size();
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.singleChatSendMessageToUser("u7", "hello", "c1");
                // This call is made while cross_service_join_alliance_chat is still off, so it
                // sends nothing. The repeat after the switch is turned on is the one that reaches
                // the outbox, which gives three messages for five calls.
                ECGNaviteAdapter.createJoinServiceGroupChat("ad-1", "Join us", "Raiders");
                ECGNaviteAdapter.notifyUserSettingSwitchChange("cross_service_join_alliance_chat", true);
                ECGNaviteAdapter.createJoinServiceGroupChat("ad-1", "Join us", "Raiders");
                ECGNaviteAdapter.joinApplyJoinServiceGroupChat("Let me in", "g-9");
            }
        });
        List<JSONObject> sent = WebSocketManager.getInstance().getOutbox();
        assertEquals(before + 3, sent.size());
        JSONObject message = sent.get(before);
        assertEquals("user.send", message.getString("cmd"));
        assertEquals("u7", message.getJSONObject("params").getString("toUid"));
        assertEquals("hello", message.getJSONObject("params").getString("msg"));
        JSONObject create = sent.get(before + 1).getJSONObject("params");
        assertEquals("group.create", sent.get(before + 1).getString("cmd"));
        assertEquals("ad-1", create.getString("serverAdId"));
        assertEquals("Join us", create.getString("systemMessage"));
        assertEquals("Raiders", create.getString("name"));
        // The join request carries the apply text under name and the second argument as groupId.
        JSONObject join = sent.get(before + 2).getJSONObject("params");
        assertEquals("g-9", join.getString("groupId"));
        assertEquals("Let me in", join.getString("name"));
    }

    @Test
    public void feedbackVibratesOnlyWhileTheHapticSwitchIsOn() throws Exception {
        final Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.notifyUserSettingSwitchChange("haptic_feedback_android", false);
                // With the haptic switch off, no vibration starts. The same call after the switch
                // is turned on vibrates for 40 ms.
                ECGNaviteAdapter.feedbackWithType(2);
            }
        });
        assertFalse(shadowOf(vibrator).isVibrating());
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.notifyUserSettingSwitchChange("haptic_feedback_android", true);
                ECGNaviteAdapter.feedbackWithType(2);
            }
        });
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void onlyPushIdEightChangesTheAlliancePush() throws Exception {
        engine(new Runnable() {
            @Override
            public void run() {
                // Id 8 with 0 turns alliance push off. Id 3 with 1 leaves it off, so only id 8
                // reaches this setting.
                ECGNaviteAdapter.changePushStatus(8, 0);
                ECGNaviteAdapter.changePushStatus(3, 1);
            }
        });
        assertFalse(ConfigManager.getInstance().getUserSetting().isAlliancePush());
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.changePushStatus(8, 1);
            }
        });
        assertTrue(ConfigManager.getInstance().getUserSetting().isAlliancePush());
    }

    @Test
    public void pingReportsOneTimePerHostAndZeroWhenThePingFails() throws Exception {
        engine(new Runnable() {
            @Override
            public void run() {
                // The hosts are joined by '#'. Each one is reported on its own with a time of 0,
                // the value given for a failed ping. waitForNative takes the expected call as
                // name:arguments.
                ECGNaviteAdapter.initIPPingResponse("game-a.example#game-b.example");
            }
        });
        waitForNative("notifyIPPingCostTime:game-a.example,0");
        waitForNative("notifyIPPingCostTime:game-b.example,0");
    }

    /**
     * Idles the main looper so that a dialog posted there is shown. It then returns the latest
     * AlertDialog, or null if none was shown since the last reset.
     */
    private static AlertDialog realNameDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void realNameDialogChecksTheEntryHandsItToTheGameAndClosesOnRequest() throws Exception {
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.showRealNameAuthView(false);
            }
        });
        AlertDialog dialog = realNameDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled away. It closes only on a valid entry or through
        // closeRealNameAuthView.
        assertFalse(shadowOf(dialog).isCancelable());
        List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("Li Lei");
        fields.get(1).setText("11010519491231002Z"); // not an ID number
        // An entry that is not an ID number keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        // A trailing lowercase x is accepted and handed to the game uppercased. The name follows,
        // then an age that the test computes as the current year minus 2000.
        fields.get(1).setText("11010520000101002x");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2000;
        waitForNative("authNameAndIdCard:11010520000101002X,Li Lei," + age);

        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.showRealNameAuthView(true);
                // Closing right after opening, in the same engine block, leaves the latest dialog
                // not showing.
                ECGNaviteAdapter.closeRealNameAuthView();
            }
        });
        assertFalse(realNameDialog().isShowing());
    }

    @Test
    public void noRealNameDialogWhenTheServerSaysNoneIsNeeded() throws Exception {
        // Clears earlier dialogs so that realNameDialog returns null unless this test shows one.
        ShadowAlertDialog.reset();
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_no_need_realname_auth", true);
                ECGNaviteAdapter.showRealNameAuthView(false);
                // The switch is turned back off in the same block, so only the call made while it
                // is on is tested.
                ECGNaviteAdapter.notifyUserSettingSwitchChange("ecg_no_need_realname_auth", false);
            }
        });
        assertNull(realNameDialog());
    }

    @Test
    public void aConversationStartedByTheGameListsAmongTheRecentContacts() throws Exception {
        String contacts = engine(new Callable<String>() {
            @Override
            public String call() {
                // Starting a conversation with u-contact is enough for it to appear, with that
                // channelId, in the list asked for with 20.
                ECGNaviteAdapter.sendMessageCommonMethod("u-contact");
                return ECGNaviteAdapter.getRecentContactListData(20);
            }
        });
        JSONArray list = new JSONArray(contacts);
        boolean listed = false;
        for (int i = 0; i < list.length(); i++)
            listed |= list.getJSONObject(i).getString("channelId").equals("u-contact");
        assertTrue(listed);
        // Asking for zero contacts yields an empty JSON array. This call is made from the test
        // thread, outside engine.
        assertEquals("[]", ECGNaviteAdapter.getRecentContactListData(0));
    }

    @Test
    public void savingAPictureToTheAlbumReportsItsResultToTheGame() throws Exception {
        // A small file in the app's files directory serves as the picture. A path that does not
        // exist reports false.
        final File picture = new File(game.getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.saveImageToPhotoAlbum(picture.getPath());
            }
        });
        waitForNative("saveImageToPhotoAlbumResult:true");
        engine(new Runnable() {
            @Override
            public void run() {
                ECGNaviteAdapter.saveImageToPhotoAlbum(new File(game.getFilesDir(), "none.png").getPath());
            }
        });
        waitForNative("saveImageToPhotoAlbumResult:false");
    }
}

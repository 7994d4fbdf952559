/*
 * Robolectric tests that drive RealmGameActivity after a fresh sign-up and castle selection,
 * checking its loading cover, the progress rider, the back-key menu, the lost-link prompt, chat
 * requests from the engine and the camera permission flow. Each test builds a new activity through
 * game(), then moves simulated main-looper time with advance() so the activity's timed checks run
 * without real waiting. Engine reports are imitated with write(), which puts signal files into the
 * activity's files directory. covered() reads the cover's state from the skip button, and
 * RealmNet's preferences carry the token, castle and link state between setup, tests and activity.
 */
package com.melvetra.realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrolio.chatservice.view.ChatActivity;

import org.cocos2dx.ext.Native;
import org.dalvaria.IF.permission.PermissionSupervisor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Job "Game screen": RealmGameActivity as the portal starts it, with a signed-up account and a selected castle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp-mdpi") // a 1000x2000 px window, so the cover has a known size
public class RealmGameActivityTest extends RealmTestSupport {
    /**
     * Runs before every test, so each activity finds a signed-up account and a stored castle id
     * under the "castle" key; commit() writes synchronously, so the value is in place before any
     * activity is built.
     */
    @Before
    public void selectCastle() throws Exception {
        signUp("gamer");
        RealmNet.prefs(context).edit().putString("castle", createCastle("Keep")).commit();
    }

    /**
     * setup() creates, starts and resumes the activity, so work the activity begins on resume is
     * already scheduled when this returns.
     */
    private static RealmGameActivity game() {
        return Robolectric.buildActivity(RealmGameActivity.class).setup().get();
    }

    /**
     * Moves the paused main looper's clock forward and runs every task due within that span, which
     * is how the tests reach delayed and repeating checks inside the activity.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The tests take the skip button's presence as the sign that the loading cover is up; a null
     * lookup means the cover is gone.
     */
    private static boolean covered(RealmGameActivity game) {
        return button(game, "×") != null;
    }

    /**
     * Writes the text as UTF-8, replacing any earlier content of a file with that name, in the
     * files directory the activity reads its signals from.
     */
    private static void write(RealmGameActivity game, String name, String text) throws Exception {
        Files.write(new File(game.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startsUnderTheLoadingCoverTellsTheEngineStorageIsReadyAndUncoversWhenTheCityIsReady() throws Exception {
        // Cleared first, so the assertion below proves that starting the activity sets the flag.
        Native.requestPermissionsReady = false;
        RealmGameActivity game = game();
        assertTrue(Native.requestPermissionsReady);
        assertTrue(covered(game));
        // A second of waiting alone does not lift the cover; the ready file does, and it is picked
        // up within 200 ms of simulated time.
        advance(1000);
        assertTrue(covered(game));
        write(game, "doom-loading-ready", "");
        advance(200);
        assertFalse(covered(game));
    }

    @Test
    public void coverClosesOnTheSkipButtonAndAfterThirtySeconds() {
        // Two separate activities: one is closed at once by the skip click, the other is left to
        // time out.
        RealmGameActivity skipped = game();
        button(skipped, "×").performClick();
        assertFalse(covered(skipped));

        RealmGameActivity waiting = game();
        // At 29 s the cover is still up; another 1.2 s, 30.2 s in all, passes the thirty-second
        // limit and closes it.
        advance(29000);
        assertTrue(covered(waiting));
        advance(1200);
        assertFalse(covered(waiting));
    }

    /**
     * Reads the rider's position inside its FrameLayout as "left,top" in pixels, the form the
     * assertions compare.
     */
    private static String margins(View rider) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rider.getLayoutParams();
        return params.leftMargin + "," + params.topMargin;
    }

    @Test
    public void riderAppearsAtTheReportedProgressAndIgnoresInvalidProgress() throws Exception {
        RealmGameActivity game = game();
        // The rider stays invisible until the first valid progress report arrives.
        View rider = views(root(game), RealmLoadingRider.class).get(0);
        assertEquals(View.INVISIBLE, rider.getVisibility());
        // Trace: the track runs from 0.1×1000 = 100 px to 0.9×1000 = 900 px, so progress 0.5 puts
        // the centre at 500 px and the left edge at 500 − 60 = 440; the hill is at 0.6×2000 = 1200
        // px, the bottom at 1204 and the top at 1204 − 80 = 1124.
        write(game, "doom-loading-progress", "{\"progress\":0.5,\"left\":0.1,\"right\":0.9,\"top\":0.6}");
        advance(200);
        assertEquals(View.VISIBLE, rider.getVisibility());
        // 120x80 px rider: centre at 0.5 of 0.1..0.9 of 1000 px, bottom 4 px below the hill at 0.6 of 2000 px.
        assertEquals("440,1124", margins(rider));

        // Progress 1.5 lies outside 0..1, so the whole report is ignored and the rider keeps its
        // last place even though top changed to 0.2.
        write(game, "doom-loading-progress", "{\"progress\":1.5,\"left\":0.1,\"right\":0.9,\"top\":0.2}");
        advance(200);
        assertEquals("440,1124", margins(rider));
    }

    /**
     * Sends a full back-key press, down then up, and returns the dialog Robolectric last recorded
     * as shown, which is the game menu.
     */
    private static AlertDialog backMenu(RealmGameActivity game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Takes the next activity start the shadow recorded and returns its class name, or null when
     * nothing was started since the last call.
     */
    private static String started(RealmGameActivity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void backOpensTheMenuOnceAndEachItemDoesItsJob() throws Exception {
        RealmGameActivity game = game();
        AlertDialog menu = backMenu(game);
        // Exactly one dialog was shown, so a back press opens a single menu; its items are, in
        // order, return, save, castles and chat.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertArrayEquals(new CharSequence[]{t("return_game"), t("save_game"), t("castles"), t("chat_title")},
                shadowOf(menu).getItems());
        // Item 0 only dismisses the menu and starts nothing.
        shadowOf(menu).clickOnItem(0);
        assertFalse(menu.isShowing());
        assertNull(started(game));

        // Item 1 saves over the network, so the test polls for the toast instead of asserting at
        // once.
        shadowOf(backMenu(game)).clickOnItem(1);
        waitUntil(() -> t("game_saved").equals(ShadowToast.getTextOfLatestToast()));

        // Item 2 goes back to the account screen with FLAG_ACTIVITY_CLEAR_TOP, which clears
        // activities above an existing instance of it.
        shadowOf(backMenu(game)).clickOnItem(2);
        Intent castles = shadowOf(game).getNextStartedActivity();
        assertEquals(RealmAccountActivity.class.getName(), castles.getComponent().getClassName());
        assertTrue((castles.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        shadowOf(backMenu(game)).clickOnItem(3);
        assertEquals(ChatActivity.class.getName(), started(game));

        // With a castle id the account does not own, the same save item ends in the failure toast.
        RealmNet.prefs(context).edit().putString("castle", "not-mine").commit();
        shadowOf(backMenu(game)).clickOnItem(1);
        waitUntil(() -> t("save_failed").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void linkLostForFifteenSecondsPromptsToReconnectUnlessTheRealmIsUnderMaintenance() throws Exception {
        // The stored loss is 16 s old, past the 15 s limit, but the realm is under maintenance, so
        // no prompt may appear.
        server.setMaintenance(true);
        RealmNet.prefs(context).edit().putBoolean("realm_link_up", false)
                .putLong("realm_link_lost_at", System.currentTimeMillis() - 16000).commit();
        RealmGameActivity game = game();
        waitUntil(() -> !game.linkChecking); // the bootstrap check has answered (it starts on resume)
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.setMaintenance(false);
        long lost = RealmNet.prefs(context).getLong("realm_link_lost_at", 0) - 1; // a new loss, also > 15 s old
        RealmNet.prefs(context).edit().putLong("realm_link_lost_at", lost).commit();
        // Two seconds of simulated time let the activity check the link again, now with
        // maintenance off.
        advance(2000);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(t("link_lost_title"), shadowOf(prompt).getTitle().toString());
        // The prompt cannot be dismissed with back; its positive button is the only way on,
        // leading to the account activity.
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks so the click's effects are done before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RealmAccountActivity.class.getName(), started(game));
    }

    @Test
    public void chatRequestFromTheGameOpensTheChatOnceAndIsConsumed() throws Exception {
        RealmGameActivity game = game();
        // The engine asks for the chat by creating this empty file; the activity must delete it
        // once it has acted on it.
        File request = new File(game.getFilesDir(), "realm-chat.request");
        write(game, "realm-chat.request", "");
        advance(300);
        assertEquals(ChatActivity.class.getName(), started(game));
        assertFalse(request.exists());
        // Another second passes with no new start, so a consumed request is never acted on twice.
        advance(1000);
        assertNull(started(game));
    }

    @Test
    public void lordPortraitAsksForTheCameraBeforeOpeningIt() throws Exception {
        com.dalrolio.chatservice.ChatServiceTestSupport.freshFileProvider();
        RealmGameActivity game = game();
        PermissionSupervisor.getInstance().checkLordPortraitPermissions(game, null); // the game's call
        // Without the permission no camera opens; the explanation dialog comes first, and its
        // button triggers the runtime request.
        assertNull(shadowOf(game).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(org.dalvaria.IF.R.id.exitBtn0).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // The permission is granted in the shadow before the result is delivered, so the activity
        // sees the camera as allowed when it reacts to the callback.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Intent camera = shadowOf(game).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    }
}

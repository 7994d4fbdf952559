/*
 * Robolectric tests of the portal's castle list for a signed-in account: creating a castle,
 * saving, logging out, launching the game and retrying a failed launch. castles() opens a new
 * portal and returns once its new-castle button exists. Launch tests create RealmService alongside
 * the portal and poll the main looper every 20 ms, for up to 20 s, until the portal records a
 * start of the game screen; launch() wraps that loop and also stops on the maintenance error.
 * After a launch the tests read the engine's Cocos2dxPrefsFile preferences to check what was
 * prepared for the game.
 */
package com.melvetra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RealmPortalCastlesTest extends RealmTestSupport {
    /**
     * Returns only after the new-castle button exists, since the list loads from the server.
     */
    private RealmAccountActivity castles() throws Exception {
        RealmAccountActivity portal = Robolectric.buildActivity(RealmAccountActivity.class).setup().get();
        waitUntil(() -> button(portal, t("new_castle")) != null);
        return portal;
    }

    @Test
    public void createListSaveAndLogout() throws Exception {
        signUp("frank");
        RealmAccountActivity portal = castles();
        button(portal, t("new_castle")).performClick();
        field(portal, t("castle_name")).setText("Stormhold");
        // Creating returns to the list, where an unstarted castle's button carries the not-started
        // suffix.
        button(portal, t("create_castle")).performClick();
        waitUntil(() -> button(portal, t("new_castle")) != null);
        assertNotNull(button(portal, "Stormhold" + t("not_started_suffix")));
        assertEquals(1, RealmNet.api(context, "/v1/status", new JSONObject()).getJSONArray("castles").length());
        // There is no save button while no castle is selected.
        assertNull("no save before a castle was chosen", button(portal, t("save_game")));

        // Selects the created castle by its id from the server status, then reopens the list so
        // the save button appears.
        String id = RealmNet.api(context, "/v1/status", new JSONObject()).getJSONArray("castles").getJSONObject(0).getString("id");
        RealmNet.prefs(context).edit().putString("castle", id).commit();
        RealmAccountActivity again = castles();
        button(again, t("save_game")).performClick();
        waitUntil(() -> shows(again, t("game_saved")));

        // Logging out clears both the token and the selected castle.
        button(again, t("logout")).performClick();
        waitUntil(() -> button(again, t("login")) != null);
        assertEquals("", RealmNet.prefs(context).getString("token", ""));
        assertEquals("", RealmNet.prefs(context).getString("castle", ""));
    }

    @Test
    public void playPreparesTheGameAndStartsTheGameScreen() throws Exception {
        signUp("gina");
        String castle = createCastle("Ironvale");
        // The service is only created, and it is destroyed in the finally block so it does not
        // outlive the test.
        ServiceController<RealmService> relay = Robolectric.buildService(RealmService.class).create();
        try {
            RealmAccountActivity portal = castles();
            button(portal, "Ironvale" + t("not_started_suffix")).performClick();
            Intent started = null;
            // Each pass runs pending main-looper tasks and takes the next recorded start, giving
            // up after 20 s of real time.
            for (long end = System.currentTimeMillis() + 20000; started == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                started = shadowOf(portal).getNextStartedActivity();
            }
            assertNotNull("the game screen is started", started);
            assertEquals(RealmGameActivity.class.getName(), started.getComponent().getClassName());

            // Launching stores the castle as selected, extracts the game files for assets_version
            // 1 and writes the engine's connection and build settings.
            assertEquals(castle, RealmNet.prefs(context).getString("castle", ""));
            assertTrue("game files extracted", new File(context.getFilesDir(), "realm-game.json").isFile());
            assertEquals("1", RealmNet.prefs(context).getString("assets_version", ""));
            SharedPreferences game = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            assertEquals("127.0.0.1", game.getString("account_ip", ""));
            assertEquals(29933, game.getInt("account_port", 0));
            assertEquals("realm-stand-in-1", game.getString("buildcode", ""));
            assertTrue(game.getString("game_uid", "").length() > 0);
            // Guide_Fake is expected to be empty after a first launch.
            assertEquals("", game.getString("Guide_Fake", null));
            // The server saw both startup phases reported during the launch.
            assertTrue(server.startupPhases().containsAll(java.util.Arrays.asList("preparing_files", "game_starting")));

            // Extracted once per assets_version: a file removed since is not brought back.
            new File(context.getFilesDir(), "realm-game.json").delete();
            RealmAccountActivity second = castles();
            // Once started, the castle's button drops the not-started suffix.
            button(second, "Ironvale").performClick();
            Intent restarted = null;
            for (long end = System.currentTimeMillis() + 20000; restarted == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                restarted = shadowOf(second).getNextStartedActivity();
            }
            assertNotNull(restarted);
            // The deleted file stays gone because extraction is skipped for the same
            // assets_version.
            assertTrue(!new File(context.getFilesDir(), "realm-game.json").exists());
        } finally {
            relay.destroy();
        }
    }

    /** Clicks the castle's button and waits for the game screen to start (true) or the error to show (false). */
    private boolean launch(String button) throws Exception {
        RealmAccountActivity portal = castles();
        button(portal, button).performClick();
        // Polls like the play test: true on a game start, false once the maintenance error shows,
        // and after 20 s with neither it fails the test.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (shadowOf(portal).getNextStartedActivity() != null) return true;
            if (shows(portal, t("error_maintenance"))) return false;
        }
        throw new AssertionError("launch neither started nor failed");
    }

    @Test
    public void retryAfterAFailedLaunchResetsThePreviousCastlesTutorial() throws Exception {
        signUp("hugo");
        createCastle("Windmere");
        createCastle("Thornwall");
        ServiceController<RealmService> relay = Robolectric.buildService(RealmService.class).create();
        try {
            SharedPreferences game = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            assertTrue(launch("Windmere" + t("not_started_suffix")));
            // Tutorial progress and a building level as Windmere left them.
            game.edit().putString("Guide_Fake", "windmere-done").putInt("fun_build_main_level", 7).commit();

            // With maintenance on, Thornwall's launch fails and Windmere's state is kept.
            server.setMaintenance(true);
            assertTrue("the launch fails", !launch("Thornwall" + t("not_started_suffix")));
            assertEquals("windmere-done", game.getString("Guide_Fake", null));
            server.setMaintenance(false);
            // The retry succeeds and resets the tutorial key to empty and the building level to 0
            // for the newly chosen castle.
            assertTrue(launch("Thornwall" + t("not_started_suffix")));
            assertEquals("the retry starts Thornwall's own tutorial", "", game.getString("Guide_Fake", null));
            assertEquals(0, game.getInt("fun_build_main_level", -1));

            // Relaunching Thornwall, now listed without the suffix, keeps the state it saved.
            game.edit().putString("Guide_Fake", "thornwall-done").commit();
            assertTrue(launch("Thornwall"));
            assertEquals("reopening the same castle keeps its state", "thornwall-done", game.getString("Guide_Fake", null));
        } finally {
            relay.destroy();
        }
    }
}

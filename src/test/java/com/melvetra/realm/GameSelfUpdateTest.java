/*
 * Robolectric test of the game's update check against `UpdateService`. With nothing published, a
 * `CheckManager` check gets an answer but starts no screen and writes no file. After a build is
 * published as "1.1", the check downloads its bytes into the app's files folder and starts the
 * package installer through a content URI that the installer may read.
 */
package com.melvetra.realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import gameservices.GameServicesStandIn;
import gameservices.UpdateService;

import java.io.File;
import java.nio.file.Files;

import org.dalvaria.IF.CheckManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Job "self-update": the version check against the update server, from the game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameSelfUpdateTest extends RealmTestSupport {
    @Before
    public void startUpdateServer() throws Exception {
        // The file provider is renewed and external storage is reported as mounted before the game
        // screen is built, so the download and the content URI work in this test.
        GameServicesStandIn.shared();
        com.dalrolio.chatservice.ChatServiceTestSupport.freshFileProvider();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signUp("updater");
        RealmNet.prefs(context).edit().putString("castle", createCastle("Keep")).commit();
    }

    @After
    public void withdraw() {
        // Withdraws any published build so that a later test starts with nothing to update.
        UpdateService.publish(null, null);
    }

    @Test
    public void aPublishedBuildIsDownloadedAndItsInstallerStartedAndNoneMeansNothing() throws Exception {
        RealmGameActivity game = Robolectric.buildActivity(RealmGameActivity.class).setup().get();
        File apk = new File(game.getFilesDir(), "download/cn1"); // the app's own folder, no other app can swap it

        CheckManager unchanged = new CheckManager(game);
        unchanged.checkUpdate();
        // `bufferStr` becoming non-null marks the server's answer; the sleep and the looper idle
        // let any follow-up posted to the main thread run before the test checks that nothing
        // happened.
        waitUntil(() -> unchanged.bufferStr != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(apk.exists());

        byte[] build = "a newer build".getBytes("UTF-8");
        UpdateService.publish("1.1", build);
        new CheckManager(game).checkUpdate();
        // `peek` leaves the intent queued, so the `get` on the next line still returns it.
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(build, Files.readAllBytes(apk.toPath()));
        // The installer gets the download through the app's file provider, allowed to read it.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The buffer is one byte longer than the build, so a read returning exactly `build.length`
        // bytes shows that stream held no extra byte in that read.
        try (java.io.InputStream read = game.getContentResolver().openInputStream(install.getData())) {
            byte[] got = new byte[build.length + 1];
            assertEquals(build.length, read.read(got));
            assertArrayEquals(build, java.util.Arrays.copyOf(got, build.length));
        }
    }
}

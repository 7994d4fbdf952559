/*
 * Checks that the app runs `RealmApplication` and that its start loaded the chat's texts. It also
 * checks that starting the account screen binds `RealmService`. After that screen stops, the
 * binding is kept for at least 29 s and is gone by 31 s.
 */
package com.melvetra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalrolio.chatservice.model.LanguageManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RealmApplicationTest {
    @Test
    public void theMainProcessRunsTheGameInitAndTheRelayStaysBoundWhileAnActivityIsStarted() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RealmApplication);
        // The game's init loaded the chat's texts.
        assertNotEquals("105311", LanguageManager.getLangByKey("105311"));

        ActivityController<RealmAccountActivity> portal = Robolectric.buildActivity(RealmAccountActivity.class).setup();
        // Exactly one connection is bound, and the shadow also records the bind intent as a
        // started service, which targets `RealmService`.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(RealmService.class.getName(), bound.getComponent().getClassName());

        portal.pause().stop();
        // `idleFor` moves the looper's clock forward without real waiting. The binding survives 29
        // s but not 31 s, so it is released between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("kept through a quick return", 1, shadowOf(app).getBoundServiceConnections().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }
}

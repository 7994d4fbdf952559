package com.melvetra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealmStartupTest extends RealmRelaySupport {
    @Test
    public void relayStartupPhasesReachTheServerInOrder() throws Exception {
        signUp("phases");
        select(createCastle("Highgate"));
        // begin() starts the attempt, and the server list request and one game round trip drive
        // the later phases. The test waits for four phases and then checks their exact order.
        RealmStartup.begin(context);
        get("/getserverlist");
        try (Socket game = game()) {
            roundTrip(game, "x");
        }
        waitUntil(() -> server.startupPhases().size() >= 4);
        assertEquals(Arrays.asList("bootstrap_requested", "bootstrap_ready", "game_connecting", "game_connected"),
                server.startupPhases());
    }

    @Test
    public void eventsWithoutAnAttemptOrForAnEarlierCastleAreDropped() throws Exception {
        signUp("stale");
        String first = createCastle("Oldkeep"), second = createCastle("Newkeep");
        select(first);
        // Before begin() nothing is stored, so the "startup_phase" key stays absent.
        RealmStartup.event(context, "game_activity", null); // no attempt begun yet: not even recorded locally
        assertFalse(RealmNet.prefs(context).contains("startup_phase"));
        RealmStartup.begin(context);
        String realm = RealmNet.address(context);
        // A loopback socket with a backlog of one that never answers, with a 20 s accept timeout
        // so a worker that never connects fails the test.
        try (ServerSocket gate = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            gate.setSoTimeout(20000);
            // Holds the single report worker in a request to a silent server, so the next
            // report stays queued while the castle changes.
            RealmNet.prefs(context).edit().putString("server", "https://127.0.0.1:" + gate.getLocalPort()).commit();
            RealmStartup.event(context, "preparing_files", null);
            try (Socket held = gate.accept()) {
                RealmNet.prefs(context).edit().putString("server", realm).commit();
                RealmStartup.event(context, "game_starting", null); // queued for Oldkeep
                select(second);
                RealmStartup.event(context, "bootstrap_requested", null);
            }
        }
        // Only bootstrap_requested arrives: preparing_files went to the silent socket, and
        // game_starting was queued for Oldkeep.
        waitUntil(() -> server.startupPhases().contains("bootstrap_requested"));
        assertEquals(Collections.singletonList("bootstrap_requested"), server.startupPhases());
    }
}

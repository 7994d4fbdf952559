package com.melvetra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealmRelayTest extends RealmRelaySupport {
    /**
     * Reads false when the relay has never written the flag.
     */
    private boolean linkUp() {
        return RealmNet.prefs(context).getBoolean("realm_link_up", false);
    }

    /** The castle's game uid as the server currently hands it out. */
    private String serverUid() throws Exception {
        // Asks the server directly for the selected castle and takes the first serverList entry,
        // so the tests compare the relay's answer against the server's current value.
        return RealmNet.api(context, "/v1/bootstrap", RealmNet.selected(context))
                .getJSONObject("bootstrap").getJSONArray("serverList").getJSONObject(0).getString("gameUid");
    }

    @Test
    public void launchedCastleGetsLocalServerDataAndItsGameIsTunnelled() throws Exception {
        signUp("relay");
        createCastle("Northwatch");
        RealmAccountActivity portal = Robolectric.buildActivity(RealmAccountActivity.class).setup().get();
        // The portal lists the castles asynchronously, so the test waits for the button whose
        // label is the castle name plus the not-started suffix.
        waitUntil(() -> button(portal, "Northwatch" + t("not_started_suffix")) != null);
        button(portal, "Northwatch" + t("not_started_suffix")).performClick();
        // The game screen being the next started activity shows that play() has finished preparing
        // the bootstrap data.
        waitUntil(() -> {
            Intent next = shadowOf((Application) context).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(RealmGameActivity.class.getName());
        });
        // The game must get its data from what play() prepared, even if the server is down now.
        server.setMaintenance(true);
        // These requests come after maintenance is switched on, so their data can only come from
        // what play() stored.
        JSONObject line = json(get("/cok/getline.php"));
        JSONObject list = json(get("/cok/getserverlist.php?uid=1"));
        JSONArray servers = list.getJSONArray("serverList");
        for (int i = 0; i < servers.length(); i++) {
            assertEquals("127.0.0.1", servers.getJSONObject(i).getString("ip"));
            assertEquals("29933", servers.getJSONObject(i).getString("port"));
        }
        assertEquals(context.getSharedPreferences("Cocos2dxPrefsFile", 0).getString("game_uid", "?"),
                servers.getJSONObject(0).getString("gameUid"));
        assertEquals("29933", line.getString("port"));
        assertEquals("29933", list.getJSONObject("linedata").getString("port"));
        // get() takes the status from characters 9 to 12 of the status line, so "HTTP/1.1 404 ..."
        // gives "404".
        String[] unknown = get("/cok/getnews.php");
        assertEquals("404", unknown[0]);
        assertFalse(json(unknown).getBoolean("ok"));

        // CONNECT only: the legacy port points at nothing, so a fallback would fail.
        int closed;
        // Port 0 binds a free port, and closing the socket frees it again, so nothing listens on
        // the port stored as the legacy tunnel.
        try (ServerSocket free = new ServerSocket(0)) { closed = free.getLocalPort(); }
        RealmNet.prefs(context).edit().putInt("tunnel_port", closed).commit();
        // The same bytes come back while the connection is open, and after it closes the flag
        // turns false and a nonzero loss time is stored.
        try (Socket game = game()) {
            assertEquals("hello realm", roundTrip(game, "hello realm"));
            assertTrue(linkUp());
        }
        waitUntil(() -> !linkUp() && RealmNet.prefs(context).getLong("realm_link_lost_at", 0) > 0);
    }

    @Test
    public void refusedTunnelClosesTheGameConnectionAndLegacyTunnelServesWhenConnectIsUnsupported() throws Exception {
        signUp("legacy");
        String castle = createCastle("Eastmarch");
        // This account does not own that castle, so the relay closes the game connection and
        // read() returns -1 at the end of the stream.
        select("someone-elses-castle");
        try (Socket game = game()) {
            assertEquals(-1, game.getInputStream().read());
        }
        waitUntil(() -> t("error_castle_not_found").equals(RealmNet.prefs(context).getString("last_error", "")));
        assertFalse(linkUp());
        select(castle);
        server.setConnectTunnel(false);
        try (Socket game = game()) {
            assertEquals("legacy bytes", roundTrip(game, "legacy bytes"));
        }
    }

    @Test
    public void serverDataIsFetchedFreshWhenNothingUsableWasPrepared() throws Exception {
        signUp("fresh");
        select(createCastle("Westfold"));
        // The data is stored for Westfold, and the castle is switched before any request reaches
        // the relay.
        RealmService.prepareBootstrap(context, RealmNet.api(context, "/v1/prepare-play", RealmNet.selected(context))
                .getJSONObject("bootstrap"));
        // Prepared for Westfold, but the player has switched to Southreach since.
        select(createCastle("Southreach"));
        // The gameUid must match the server's current answer for Southreach rather than the stored
        // data for Westfold.
        JSONObject list = json(get("/getserverlist"));
        assertEquals(serverUid(), list.getJSONArray("serverList").getJSONObject(0).getString("gameUid"));
        assertEquals("29933", list.getJSONArray("serverList").getJSONObject(0).getString("port"));
        // The stale data is gone, so the line data comes fresh as well.
        assertEquals("29933", json(get("/getLine")).getString("port"));
    }
}

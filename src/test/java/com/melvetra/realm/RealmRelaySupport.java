package com.melvetra.realm;

import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Creates the app's RealmService (Android's part under Robolectric) and talks to its two local ports as the game does. */
public abstract class RealmRelaySupport extends RealmTestSupport {
    private ServiceController<RealmService> relay;

    @Before
    public void startRelay() {
        relay = Robolectric.buildService(RealmService.class).create();
        assertTrue("relay ports 28080/29933 not bound", RealmService.ready);
    }

    @After
    public void stopRelay() {
        relay.destroy();
    }

    /** Stores the castle the way the portal's play() does. */
    protected void select(String castle) {
        RealmNet.prefs(context).edit().putString("castle", castle).commit();
    }

    /** One HTTP GET to 127.0.0.1:28080; returns {status code, body}. */
    protected static String[] get(String path) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", RealmService.BOOTSTRAP_PORT)) {
            socket.setSoTimeout(20000);
            socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes("UTF-8"));
            String reply = new Scanner(socket.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            return new String[]{reply.substring(9, 12), reply.substring(reply.indexOf("\r\n\r\n") + 4)};
        }
    }

    protected static JSONObject json(String[] reply) throws Exception {
        return new JSONObject(reply[1]);
    }

    /** A game connection to 127.0.0.1:29933. */
    protected static Socket game() throws Exception {
        Socket socket = new Socket("127.0.0.1", RealmService.GAME_PORT);
        socket.setSoTimeout(20000);
        return socket;
    }

    /** Writes bytes into the game connection and returns what comes back, at most as many bytes. */
    protected static String roundTrip(Socket game, String text) throws Exception {
        byte[] sent = text.getBytes("UTF-8"), back = new byte[sent.length];
        game.getOutputStream().write(sent);
        int read = 0;
        for (int n; read < back.length && (n = game.getInputStream().read(back, read, back.length - read)) > 0; ) read += n;
        return new String(back, 0, read, "UTF-8");
    }
}

package com.melvetra.realm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealmService extends Service {
    /**
     * GAME_PORT is both the game listener's port and the port written into the rewritten
     * bootstrap, so the two must stay equal.
     */
    static final int BOOTSTRAP_PORT = 28080, GAME_PORT = 29933;
    /**
     * Lets the static disconnectCurrent reach the running service. ready turns true only after
     * both listeners are bound.
     */
    private static volatile RealmService instance;
    /**
     * The prepared fields are read and written only inside synchronized static methods, which
     * share the class lock.
     */
    private static JSONObject preparedBootstrap;
    private static String preparedCastle = "", preparedToken = "", preparedServer = "";
    private static long preparedAt;
    public static volatile boolean ready = false;
    private ServerSocket http, game;
    private volatile boolean running;
    /**
     * Holds every accepted game socket and every tunnel socket, so that closeClients can close
     * them all. The set is synchronized because many relay threads add and remove entries.
     */
    private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<>());
    /**
     * Counts relays with an established tunnel; the link is marked down only when this count drops
     * to zero.
     */
    private final AtomicInteger links = new AtomicInteger();
    /**
     * Incremented by closeClients; a relay that captured an older value abandons its connection.
     */
    private final AtomicInteger session = new AtomicInteger();
    /**
     * A plain Binder, so binding exposes no calls.
     */
    private final IBinder binder = new Binder();

    /**
     * Works on a deep copy, made by re-parsing the string form, so upstream is not changed. Throws
     * if "serverList" or "linedata" is missing. The port is stored as a string, "29933".
     */
    static JSONObject localBootstrap(JSONObject upstream) throws Exception {
        JSONObject local = new JSONObject(upstream.toString());
        JSONArray servers = local.getJSONArray("serverList");
        for (int i = 0; i < servers.length(); i++) {
            servers.getJSONObject(i).put("ip", "127.0.0.1").put("port", String.valueOf(GAME_PORT));
        }
        local.getJSONObject("linedata").put("port", String.valueOf(GAME_PORT));
        return local;
    }

    private String t(String key) { return RealmStrings.get(this, key); }

    /**
     * Records the castle, token and server address at prepare time, so takeBootstrap can tell
     * whether any of them changed since.
     */
    static synchronized void prepareBootstrap(Context context, JSONObject upstream) throws Exception {
        preparedBootstrap = localBootstrap(upstream);
        preparedCastle = RealmNet.prefs(context).getString("castle", "");
        preparedToken = RealmNet.prefs(context).getString("token", "");
        preparedServer = RealmNet.address(context);
        preparedAt = SystemClock.elapsedRealtime();
    }

    private static synchronized void clearBootstrap() {
        preparedBootstrap = null;
        preparedCastle = preparedToken = preparedServer = "";
    }

    /**
     * A usable entry is under 60 s old and matches the current castle, token and address. For
     * example, if it was prepared at t=0 with the same castle, a request at 59 s gets it, while
     * one at 60 s clears it and gets null. consume (server-list requests) clears even a usable
     * entry, so each preparation serves one server list; line requests leave it in place.
     */
    private static synchronized JSONObject takeBootstrap(Context context, boolean consume) throws Exception {
        JSONObject prepared = preparedBootstrap;
        boolean usable = prepared != null
                && SystemClock.elapsedRealtime() - preparedAt < 60_000
                && preparedCastle.equals(RealmNet.prefs(context).getString("castle", ""))
                && preparedToken.equals(RealmNet.prefs(context).getString("token", ""))
                && preparedServer.equals(RealmNet.address(context));
        if (!usable || consume) {
            clearBootstrap();
        }
        return usable ? prepared : null;
    }

    @Override public IBinder onBind(Intent intent) { return binder; }

    /**
     * Clears the cache first, so the next request fetches fresh data, then closes every tracked
     * socket of the live service.
     */
    static void disconnectCurrent() {
        clearBootstrap();
        RealmService active = instance;
        if (active != null) {
            active.closeClients();
        }
    }

    @Override public void onCreate() {
        super.onCreate();
        instance = this;
        ready = false;
        // A link still flagged up when a new service instance starts is recorded as lost now.
        if (RealmNet.prefs(this).getBoolean("realm_link_up", false)) {
            markDisconnected();
        }
        try {
            http = new ServerSocket(BOOTSTRAP_PORT, 16, InetAddress.getByName("127.0.0.1"));
            game = new ServerSocket(GAME_PORT, 8, InetAddress.getByName("127.0.0.1"));
            running = true;
            ready = true;
        } catch (IOException e) { shutdown(); Log.e("RealmService", "Cannot start private game connection", e); return; }
        new Thread(() -> acceptHttp(), "Realm local HTTP").start();
        // One thread per accepted game connection. The loop ends when shutdown closes the
        // listener, and the resulting exception is logged only while running is still true.
        new Thread(() -> {
            try {
                while (running) {
                    Socket socket = game.accept();
                    sockets.add(socket);
                    new Thread(() -> relay(socket), "Realm game tunnel").start();
                }
            } catch (IOException e) { if (running) Log.e("RealmService", "Game listener", e); }
        }, "Realm local game").start();
    }

    private void acceptHttp() {
        while (running) {
            try {
                Socket socket = http.accept();
                new Thread(new Runnable() { public void run() {
                    try {
                        // With a 10 s read timeout, a silent client ends in bootstrap_error
                        // instead of holding the thread.
                        socket.setSoTimeout(10000);
                        BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                        // Only the request line and headers are read, and any body is ignored.
                        // Their combined length is capped at 8192 characters, and beyond that the
                        // connection is closed with no response.
                        String path = r.readLine();
                        if (path == null) return;
                        int size = path.length();
                        String h;
                        while ((h = r.readLine()) != null && !h.isEmpty()) { size += h.length(); if (size > 8192) return; }
                        JSONObject body;
                        int code;
                        // Routing is by substring of the request line: getserverlist returns the
                        // whole bootstrap and consumes the cache, and getline or getLine returns
                        // only its linedata.
                        if (path.contains("getserverlist") || path.contains("getline") || path.contains("getLine")) {
                            RealmStartup.event(RealmService.this, path.contains("getserverlist") ? "bootstrap_requested" : "line_requested", null);
                            JSONObject bootstrap = takeBootstrap(RealmService.this, path.contains("getserverlist"));
                            if (bootstrap == null) {
                                // Fallback when nothing usable is prepared: fetch from the API for
                                // the selected server and rewrite the result the same way.
                                bootstrap = localBootstrap(RealmNet.api(RealmService.this, "/v1/bootstrap", RealmNet.selected(RealmService.this)).getJSONObject("bootstrap"));
                            } else {
                                Log.i("RealmStartup", "Using prepared connection data");
                            }
                            body = path.contains("getserverlist") ? bootstrap : bootstrap.getJSONObject("linedata");
                            RealmStartup.event(RealmService.this, path.contains("getserverlist") ? "bootstrap_ready" : "line_ready", null);
                            code = 200;
                        } else {
                            body = new JSONObject().put("ok", false);
                            code = 404;
                        }
                        byte[] data = body.toString().getBytes("UTF-8");
                        OutputStream o = socket.getOutputStream();
                        // Content-Length is sent and the socket is closed after this single
                        // response.
                        o.write(("HTTP/1.1 " + code + " OK\r\nContent-Type: application/json\r\nConnection: close\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes("UTF-8"));
                        o.write(data); o.flush();
                    } catch (Exception e) {
                        RealmStartup.event(RealmService.this, "bootstrap_error", e);
                        Log.w("RealmStartup", "Bootstrap failed: " + e.getClass().getSimpleName());
                    } finally { try { socket.close(); } catch (Exception ignored) {} }
                }}, "Realm bootstrap").start();
            } catch (IOException e) { if (running) Log.e("RealmService", "Bootstrap listener", e); return; }
        }
    }

    private void relay(Socket local) {
        // attempt captures the session before the possibly slow tunnel open. If closeClients runs
        // in the meantime, the relay returns before counting itself as linked, and finally closes
        // both sockets.
        Socket tunnel = null; boolean linked = false; int attempt = session.get();
        try {
            RealmStartup.event(this, "game_connecting", null);
            tunnel = RealmNet.tunnel(this); sockets.add(tunnel);
            if (!running || attempt != session.get()) return;
            links.incrementAndGet(); linked = true;
            // lost_at is reset to 0 while a link is up.
            RealmNet.prefs(this).edit().putBoolean("realm_link_up", true).putLong("realm_link_lost_at", 0).apply();
            RealmStartup.event(this, "game_connected", null);
            Socket upload = tunnel;
            // uplink copies local to tunnel while this thread copies tunnel to local. When either
            // direction ends, copy closes both sockets, which ends the other direction; join then
            // waits up to 1 s.
            Thread uplink = new Thread(new Runnable() { public void run() { copy(local, upload); }}, "Realm send");
            uplink.start(); copy(tunnel, local); uplink.join(1000);
        } catch (Exception e) {
            RealmStartup.event(this, "game_error", e);
            Log.w("RealmStartup", "Game connection failed: " + e.getClass().getSimpleName());
            // Stores the localized message for the failure.
            RealmNet.prefs(this).edit().putString("last_error", RealmStrings.error(this, e)).apply();
        } finally {
            close(local); close(tunnel);
            // Only the last active link of the current instance and session marks the link down.
            // Relays cut by closeClients or by onDestroy's shutdown skip this step.
            if (linked && links.decrementAndGet() == 0 && instance == this && attempt == session.get()) {
                RealmNet.prefs(this).edit().putBoolean("realm_link_up", false).putLong("realm_link_lost_at", System.currentTimeMillis()).apply();
            }
        }
    }

    /**
     * Flushes after each chunk of up to 32 KB so data is forwarded at once. Errors end the copy
     * quietly, and both sockets are closed either way.
     */
    private void copy(Socket input, Socket output) {
        try {
            byte[] buffer = new byte[32768]; int read;
            InputStream in = input.getInputStream(); OutputStream out = output.getOutputStream();
            while ((read = in.read(buffer)) != -1) { out.write(buffer, 0, read); out.flush(); }
        } catch (Exception ignored) {} finally { close(input); close(output); }
    }

    private void close(Socket socket) {
        // Removes the socket from the tracking set before closing it; closing an already closed
        // socket has no effect.
        if (socket != null) { sockets.remove(socket); try { socket.close(); } catch (Exception ignored) {} }
    }

    private void closeClients() {
        // Bumped before closing, so relays still waiting on a tunnel see the new session. The
        // array copy avoids iterating the set while close removes entries.
        session.incrementAndGet();
        for (Socket socket : sockets.toArray(new Socket[0])) close(socket);
    }

    private void shutdown() {
        // running is cleared before the listeners close, so the accept loops exit without logging.
        ready = false; running = false; clearBootstrap(); closeClients();
        try { if (http != null) http.close(); } catch (IOException ignored) {}
        try { if (game != null) game.close(); } catch (IOException ignored) {}
    }

    private void markDisconnected() {
        RealmNet.prefs(this).edit()
                .putBoolean("realm_link_up", false)
                .putLong("realm_link_lost_at", System.currentTimeMillis()).apply();
    }

    /**
     * links is read before shutdown, because closing the sockets makes the relays decrement it.
     * Only the current instance marks the link lost and clears the static reference.
     */
    @Override public void onDestroy() { boolean linked = links.get() > 0; shutdown(); if (instance == this) { if (linked) markDisconnected(); instance = null; } super.onDestroy(); }
}

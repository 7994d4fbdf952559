/*
 * Tracks startup progress of the game connection. begin starts a new attempt id and clears the
 * previous phase. event stores each phase and its error code in shared preferences, then reports
 * them in the background to the /v1/client-startup API. Events are dropped unless an attempt has
 * begun and a castle is stored.
 */
package com.melvetra.realm;

import android.content.Context;
import android.os.Build;

import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

final class RealmStartup {
    /**
     * A single daemon worker with room for 24 queued reports. Extra reports are discarded
     * silently, so callers on relay threads never block.
     */
    private static final ThreadPoolExecutor reports = new ThreadPoolExecutor(
            1, 1, 20, TimeUnit.SECONDS, new ArrayBlockingQueue<>(24), runnable -> {
                Thread thread = new Thread(runnable, "Realm startup status");
                thread.setDaemon(true);
                return thread;
            }, new ThreadPoolExecutor.DiscardPolicy());

    /**
     * commit writes synchronously, so the new attempt id is stored before any event reads it.
     */
    static void begin(Context context) {
        RealmNet.prefs(context).edit()
                .putString("startup_attempt", UUID.randomUUID().toString())
                .remove("startup_phase").remove("startup_error").commit();
    }

    /**
     * Localized errors report their key, so apiError("x") gives "error_x"; other exceptions report
     * their class name, such as "SocketTimeoutException".
     */
    static String error(Exception e) {
        if (e == null) return "";
        if (e instanceof RealmStrings.LocalizedError) return ((RealmStrings.LocalizedError) e).key;
        return e.getClass().getSimpleName();
    }

    static void event(Context context, String phase, Exception e) {
        Context app = context.getApplicationContext();
        String attempt = RealmNet.prefs(app).getString("startup_attempt", "");
        String castle = RealmNet.prefs(app).getString("castle", "");
        if (attempt.isEmpty() || castle.isEmpty()) return;
        String code = error(e);
        RealmNet.prefs(app).edit()
                .putString("startup_phase", phase).putString("startup_error", code)
                .commit();
        // The task checks attempt and castle again, so a report still queued from an earlier
        // attempt or another castle is skipped. Network failures are ignored.
        reports.execute(() -> {
            try {
                if (!attempt.equals(RealmNet.prefs(app).getString("startup_attempt", ""))
                        || !castle.equals(RealmNet.prefs(app).getString("castle", ""))) return;
                RealmNet.api(app, "/v1/client-startup", new JSONObject()
                        .put("castle_id", castle).put("attempt", attempt)
                        .put("phase", phase).put("error", code)
                        .put("version", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode)
                        .put("sdk", Build.VERSION.SDK_INT));
            } catch (Exception ignored) {}
        });
    }
}

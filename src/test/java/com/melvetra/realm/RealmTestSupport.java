package com.melvetra.realm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melvetra.realm.server.RealmServerStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/** Starts the realm-server stand-in on free loopback ports and points the app's own server setting at it. */
public abstract class RealmTestSupport {
    protected RealmServerStandIn server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = RealmServerStandIn.start(0, 0, new File("stubs/realm-server/realm-stand-in.p12"));
        RealmNet.prefs(context).edit().putString("server", "https://127.0.0.1:" + server.port())
                .putInt("tunnel_port", server.tunnelPort()).commit();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Robolectric keeps the app's statics from test to test, where a new game process would start
     * without them: the chat feed is installed afresh on this test's application.
     */
    protected static void freshChatFeed() throws Exception {
        java.lang.reflect.Field instance = RealmOriginalChat.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.dalrolio.chatservice.ChatServiceTestSupport.freshChatModel();
        RealmOriginalChat.install(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds (at most 20 s). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) return;
            assertTrue("condition not met in time", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Registers an account and signs this app in with it, through the app's own client. */
    protected String signUp(String username) throws Exception {
        JSONObject json = RealmNet.api(context, "/v1/register",
                new JSONObject().put("username", username).put("password", "secret-" + username));
        String token = json.getString("token");
        RealmNet.prefs(context).edit().putString("token", token).commit();
        return token;
    }

    /** Signs in as this account (token only) for the calls that follow. */
    protected void useToken(String token) {
        RealmNet.prefs(context).edit().putString("token", token).commit();
    }

    /** Creates a castle for the signed-in account and returns its id. */
    protected String createCastle(String label) throws Exception {
        RealmNet.api(context, "/v1/castles", new JSONObject().put("label", label).put("request_id", label));
        org.json.JSONArray castles = RealmNet.api(context, "/v1/status", new JSONObject()).getJSONArray("castles");
        for (int i = 0; i < castles.length(); i++)
            if (castles.getJSONObject(i).getString("label").equals(label)) return castles.getJSONObject(i).getString("id");
        throw new AssertionError("castle not created");
    }

    protected static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<View>();
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static Button button(Activity activity, String text) {
        for (View view : views(root(activity), Button.class))
            if (((Button) view).getText().toString().equals(text)) return (Button) view;
        return null;
    }

    protected static EditText field(Activity activity, String hint) {
        for (View view : views(root(activity), EditText.class))
            if (hint.equals(String.valueOf(((EditText) view).getHint()))) return (EditText) view;
        return null;
    }

    protected static boolean shows(Activity activity, String text) {
        for (View view : views(root(activity), TextView.class))
            if (((TextView) view).getText().toString().contains(text)) return true;
        return false;
    }

    protected String t(String key) {
        return RealmStrings.get(context, key);
    }
}

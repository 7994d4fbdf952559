package com.mellaren.of.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent;
import com.galratix.doa.DOAAgent;
import com.mellaren.of.kings.UtilCOKApplication;
import com.melvetra.realm.RealmGameActivity;

import gameservices.BrowserGameCallback;
import gameservices.GameServicesStandIn;
import gameservices.PublisherSignIn;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.cocos2dx.ext.Native;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The publisher SDK as the app sets it up, the sign-in stand-in, and the game screen that the
 * login is started on and returns to.
 */
public abstract class DmmTestSupport {
    protected Application app;
    protected RealmGameActivity game;

    @Before
    public void openGame() throws Exception {
        GameServicesStandIn.shared();
        PublisherSignIn.tokenLifetime = 86400;
        app = RuntimeEnvironment.getApplication();
        // The app's start (EmpireApplication.onCreate) set the SDK up for this test's application.
        resetSdk();
        UtilCOKApplication.onCreate(app);
        Native.received.clear();
        game = Robolectric.buildActivity(RealmGameActivity.class).setup().get();
    }

    /** Robolectric keeps statics from test to test, where a new app process starts without the SDK's singletons. */
    @After
    public void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[] {DmmOlgId.class, DOAAgent.class, DmmOlgIdSandboxAuthAgent.class,
                Class.forName("com.galratix.android.sdk.olgid.auth.DmmOlgIdReleaseAuthAgent")}) {
            for (String name : new String[] {"sInstance", "INSTANCE"}) {
                try {
                    java.lang.reflect.Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (NoSuchFieldException e) {
                    // the other name
                }
            }
        }
    }

    /** An account of the sign-in service whose game profile the game knows; returns its OLG ID. */
    protected static String player(String loginId) {
        String olgId = PublisherSignIn.addAccount(loginId, "pw-" + loginId, true);
        assertTrue(BrowserGameCallback.players.contains(olgId));
        return olgId;
    }

    /** Signs in on the login screen that login(game) opens, and hands its result back to the game. */
    protected void logIn(String loginId) throws Exception {
        assertTrue(DmmOlgId.getInstance().login(game));
        IntentForResult started = started();
        Activity screen = open(started);
        WebView page = webView(screen);
        String redirect = post(shadowOf(page).getLastLoadedUrl(), "login_id=" + loginId + "&password=pw-" + loginId, null);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        returnResult(screen, started);
    }

    protected IntentForResult started() {
        return shadowOf(game).getNextStartedActivityForResult();
    }

    @SuppressWarnings("unchecked")
    protected static Activity open(IntentForResult started) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Waits until the screen has finished and hands its result to the game, as Android does. */
    protected void returnResult(Activity screen, IntentForResult started) throws Exception {
        waitUntil(screen::isFinishing);
        shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    protected static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    protected static WebView webView(android.app.Dialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** What the WebView does when the user fills in the page's form: it shows the page, posts the form and is redirected. */
    protected static String post(String page, String form, String cookie) throws Exception {
        HttpURLConnection shown = (HttpURLConnection) new URL(page).openConnection();
        if (cookie != null) shown.setRequestProperty("Cookie", cookie);
        assertEquals(200, shown.getResponseCode());
        HttpURLConnection posted = (HttpURLConnection) new URL(page).openConnection();
        posted.setInstanceFollowRedirects(false);
        posted.setRequestMethod("POST");
        posted.setDoOutput(true);
        posted.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null) posted.setRequestProperty("Cookie", cookie);
        try (OutputStream out = posted.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, posted.getResponseCode());
        return posted.getHeaderField("Location");
    }

    /** The game's notifications (Native.postNotification) so far. */
    protected static String notifications() {
        StringBuilder posted = new StringBuilder();
        synchronized (Native.received) {
            for (String call : Native.received) if (call.startsWith("postNotification:")) posted.append(call).append('\n');
        }
        return posted.toString();
    }

    protected static String loginNotice(String olgId) {
        return "postNotification:onResponsed3rdPlatform,{\"userId\":\"dmm:" + olgId + "\",\"userName\":\"dmm:" + olgId
                + "\",\"accessToken\":\"dmmAccessToken\",\"refreshToken\":\"dmmRefreshToken\",\"is_connect\":\"true\","
                + "\"msgId\":\"login_sucess_other\",\"platform\":\"dmm\"}\n";
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds (at most 20 s). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}

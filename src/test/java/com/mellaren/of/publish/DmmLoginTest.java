/*
 * Drives DmmOlgId login end to end under Robolectric: login(game) starts the sign-in screen for a
 * result, the test opens it, posts the login form with post(), feeds the redirect to the page's
 * WebViewClient and hands the result back to the game. Success is judged by the game's
 * notification, the access token in pref_doa and the secure ID; failures by the toast and by no
 * notification.
 */
package com.mellaren.of.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;

import gameservices.BrowserGameCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Job "Login": started on the game screen, the login screen signs in and the game gets the OLG ID. */
@RunWith(RobolectricTestRunner.class)
public class DmmLoginTest extends DmmTestSupport {
    @Test
    public void signingInOnTheLoginScreenTellsTheGameItsOlgId() throws Exception {
        String olgId = player("hero");
        assertTrue(DmmOlgId.getInstance().login(game));
        IntentForResult started = started();
        // The same request code that registerUser uses for its screen.
        assertEquals(975914, started.requestCode);
        assertEquals(DmmOlgIdAuthFragmentActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity screen = open(started);
        WebView page = webView(screen);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://release.auth.example/connect/v1/authorize?"));
        String redirect = post(shadowOf(page).getLastLoadedUrl(), "login_id=hero&password=pw-hero", null);
        // True means the page's client handles the redirect itself rather than letting the WebView
        // load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        returnResult(screen, started);

        waitUntil(() -> !notifications().isEmpty());
        assertEquals(loginNotice(olgId), notifications());
        assertFalse(app.getSharedPreferences("pref_doa", Context.MODE_PRIVATE).getString("pref_key_access_token", "").isEmpty());
        assertNotNull(DmmOlgId.getInstance().getSecureID());
        // While signed in, login returns false.
        assertFalse("logged in already", DmmOlgId.getInstance().login(game));
    }

    @Test
    public void aCancelledLoginARefusedCodeAndAnUnknownPlayerShowTheErrorAndTellTheGameNothing() throws Exception {
        String olgId = player("stranger");
        DmmOlgId.getInstance().login(game);
        IntentForResult started = started();
        Activity screen = open(started);
        // Back cancels and finishes the screen, whose cancel result returnResult then hands to the
        // game.
        screen.onBackPressed();
        returnResult(screen, started);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("キャンセル"));

        DmmOlgId.getInstance().login(game);
        started = started();
        screen = open(started);
        WebView page = webView(screen);
        String redirect = post(shadowOf(page).getLastLoadedUrl(), "login_id=stranger&password=pw-stranger", null);
        // Putting x after code= alters the authorization code, so the code exchange is refused
        // with invalid_grant.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect.replace("code=", "code=x"));
        returnResult(screen, started);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("Error Code : invalid_grant"));
        assertFalse(DmmOlgId.getInstance().isLoggedIn());

        // Signed in, but the game's server does not know the player.
        BrowserGameCallback.players.remove(olgId);
        logIn("stranger");
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("OlgIdValidityError"));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("Callback Http Status Code : 404"));
        // notifications() lists everything since openGame cleared Native.received, so empty means
        // none of the three failures notified the game.
        assertEquals("", notifications());
    }
}

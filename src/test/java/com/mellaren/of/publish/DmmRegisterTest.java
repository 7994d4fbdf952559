/*
 * Follows a new user through DmmOlgId.registerUser and then registerProfile. The register page is
 * posted like the login page, but the signed-in user has no game profile yet, so the user check
 * fails with a toast and no notification. The profile page is then posted with the WebView's
 * cookies, and only after that does the game get its login notification.
 */
package com.mellaren.of.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;
import com.galratix.android.sdk.olgid.app.profile.register.DmmOlgIdProfileRegisterWebViewActivity;

import gameservices.PublisherSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Job "Register": a new user registers, then registers the game profile, and the game gets the OLG ID. */
@RunWith(RobolectricTestRunner.class)
public class DmmRegisterTest extends DmmTestSupport {
    @Test
    public void aNewUserRegistersThenTheirProfileAndTheGameGetsTheOlgId() throws Exception {
        // Profile registration needs a signed-in user.
        assertFalse("no profile page before login", DmmOlgId.getInstance().registerProfile(game));
        assertTrue(DmmOlgId.getInstance().registerUser(game));
        IntentForResult started = started();
        assertEquals(975914, started.requestCode);
        // Registration reuses the sign-in screen and request code; only the FRAGMENT_TYPE extra
        // selects the register page.
        assertEquals(DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE_REGISTER,
                started.intent.getIntExtra(DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE, -1));
        Activity screen = open(started);
        WebView page = webView(screen);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://release.auth.example/connect/v1/register?"));
        String redirect = post(shadowOf(page).getLastLoadedUrl(), "login_id=newcomer&password=pw-newcomer", null);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        returnResult(screen, started);
        // Signed in, but without a game profile the user check refuses the OLG ID.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("CheckUserError"));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("Check user error Code : 1001"));
        assertEquals("", notifications());

        assertTrue(DmmOlgId.getInstance().registerProfile(game));
        started = started();
        // The profile screen has its own request code, distinct from the 975914 of the sign-in
        // screen.
        assertEquals(374016, started.requestCode);
        assertEquals(DmmOlgIdProfileRegisterWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        screen = open(started);
        page = webView(screen);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("http://sp.sdk.example/netgameapp/regist/index/app_id/YOUR_DMM_APP_ID", url);
        // The WebView's cookies for the URL go with the posts, so the page sees the session of the
        // user just registered.
        String complete = post(url, "agree=1", CookieManager.getInstance().getCookie(url));
        // The screen is expected to finish once this page has loaded, which returnResult waits
        // for.
        shadowOf(page).getWebViewClient().onPageFinished(page, complete);
        returnResult(screen, started);
        waitUntil(() -> !notifications().isEmpty());
        // The notice carries the OLG ID the sign-in service gave newcomer.
        assertEquals(loginNotice(PublisherSignIn.userId("newcomer")), notifications());
    }
}

/*
 * Drives the OLG ID SDK's token calls for a signed-out player and for signed-in players, and
 * checks each answer through one shared result queue. Both callbacks append a short text to
 * results: the call kind plus "ok", an error kind or an API code. next() waits for the oldest
 * entry and removes it, so a test must take exactly one entry per asynchronous call, in call
 * order. PublisherSignIn.tokenLifetime is set before each login or token call, which places the
 * issued token's expiry and so decides whether refresh, extend and the OLG ID lookup succeed.
 */
package com.mellaren.of.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.galratix.android.sdk.olgid.DmmGetOlgIdCallback;
import com.galratix.android.sdk.olgid.DmmGetOlgIdProgress;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.DmmOlgIdAccessTokenCallback;
import com.galratix.android.sdk.olgid.DmmOlgIdResult;
import com.galratix.doa.DOAAgent;

import gameservices.PublisherSignIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job "Token upkeep" and the SDK's login and expiry checks. */
@RunWith(RobolectricTestRunner.class)
public class DmmTokenTest extends DmmTestSupport {
    /**
     * Shared FIFO of outcomes from both callbacks; an entry left unconsumed would be read by a
     * later next() and shift every assertion after it.
     */
    private final List<String> results = new ArrayList<String>();

    /**
     * Token callback: success records "KIND ok", an SDK failure "KIND ERROR" and a server
     * rejection "KIND code", so the three paths are told apart by text alone.
     */
    private final DmmOlgIdAccessTokenCallback tokens = new DmmOlgIdAccessTokenCallback() {
        @Override public void onSuccess(DmmOlgId olgId, Kind kind) { results.add(kind + " ok"); }
        @Override public void onFailure(DmmOlgId olgId, Kind kind, ErrorKind error) { results.add(kind + " " + error); }
        @Override public void onApiFailure(DmmOlgId olgId, Kind kind, String code, String message) { results.add(kind + " " + code); }
    };

    /**
     * OLG ID callback: success records the ID itself and failure the result's error kind; a cancel
     * is recorded too, so it shows up as an entry instead of a timeout.
     */
    private final DmmGetOlgIdCallback olgIds = new DmmGetOlgIdCallback() {
        @Override public void onSuccess(DmmOlgId olgId, DmmOlgIdResult result) { results.add("olgid " + result.getOlgId()); }
        @Override public void onFailure(DmmOlgId olgId, DmmGetOlgIdProgress progress, DmmOlgIdResult result) { results.add("olgid " + result.getErrorKind()); }
        @Override public void onCancel(DmmOlgId olgId) { results.add("olgid cancel"); }
    };

    /**
     * Blocks through the base class's waitUntil until some callback has fired, then takes the
     * oldest entry; remove(0) keeps answers in the order the calls were made.
     */
    private String next() throws Exception {
        waitUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void withoutLoginNothingIsIssued() throws Exception {
        // With no player logged in, each of the three token calls and the OLG ID lookup must fail
        // with a login-required error, and the secure ID and expiry date read as null.
        DmmOlgId olgId = DmmOlgId.getInstance();
        olgId.updateAccessToken(tokens);
        assertEquals("UPDATE_ACCESS_TOKEN REQUIRE_LOGIN", next());
        olgId.extendAccessTokenExpiration(tokens);
        assertEquals("EXTEND_ACCESS_TOKEN REQUIRE_LOGIN", next());
        olgId.publishInternalSession(tokens);
        assertEquals("PUBLISH_INT_SESSION REQUIRE_LOGIN", next());
        olgId.getOlgId(olgIds, "https://sbx-browsergame.galratix.com/stb/receive.php");
        assertEquals("olgid RequireLogin", next());
        assertNull(olgId.getSecureID());
        assertNull(olgId.getAccessTokenExpirationDate());
    }

    @Test
    public void theTokenIsRefreshedOnlyWithinAnHourOfItsExpiry() throws Exception {
        player("keeper");
        // A 600-second lifetime puts the login's token within an hour of expiry, so
        // isAbleUpdateAccessToken is true right after login.
        PublisherSignIn.tokenLifetime = 600;
        logIn("keeper");
        // Waiting for a notification holds the test until the login has run, before the SDK's
        // state is read.
        waitUntil(() -> !notifications().isEmpty());
        DmmOlgId olgId = DmmOlgId.getInstance();
        assertTrue(olgId.isAbleUpdateAccessToken());
        String before = DOAAgent.getInstance().getAccessToken();
        // The refreshed token gets 7200 s, more than an hour, so the refresh flag turns false and
        // a second refresh at once is refused with NO_NEED_UPDATE.
        PublisherSignIn.tokenLifetime = 7200;
        olgId.updateAccessToken(tokens);
        assertEquals("UPDATE_ACCESS_TOKEN ok", next());
        assertFalse(before.equals(DOAAgent.getInstance().getAccessToken()));
        assertFalse(olgId.isAbleUpdateAccessToken());
        olgId.updateAccessToken(tokens);
        assertEquals("UPDATE_ACCESS_TOKEN NO_NEED_UPDATE", next());

        // The internal session gone: no OLG ID until it is published again.
        DOAAgent.getInstance().saveSecureId("");
        // The login still stands, so with the secure ID emptied the lookup fails as
        // NotPublishedIntSession rather than RequireLogin.
        olgId.getOlgId(olgIds, "https://sbx-browsergame.galratix.com/stb/receive.php");
        assertEquals("olgid NotPublishedIntSession", next());
        olgId.publishInternalSession(tokens);
        assertEquals("PUBLISH_INT_SESSION ok", next());
        olgId.getOlgId(olgIds, "https://sbx-browsergame.galratix.com/stb/receive.php");
        // After the session is published again, the lookup yields the same ID the sign-in stub
        // assigns to this player.
        assertEquals("olgid " + PublisherSignIn.userId("keeper"), next());
    }

    @Test
    public void anExpiredTokenHidesTheIdsUntilExtendedAndLogoutClearsTokensAndSessionCookies() throws Exception {
        player("sleeper");
        // A lifetime of -60 s makes the login issue a token that expired a minute ago; the SDK
        // reports it with the ACCESS_TOKEN_EXPIRED toast awaited on the next line.
        PublisherSignIn.tokenLifetime = -60;
        logIn("sleeper");
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ACCESS_TOKEN_EXPIRED"));
        DmmOlgId olgId = DmmOlgId.getInstance();
        // Expired but still logged in: both IDs read as null, and the lookup fails with
        // AccessTokenExpired instead of RequireLogin.
        assertTrue(olgId.isLoggedIn());
        assertTrue(olgId.isAccessTokenExpired());
        assertNull(olgId.getSecureID());
        assertNull(olgId.getUniqueID());
        olgId.getOlgId(olgIds, "https://sbx-browsergame.galratix.com/stb/receive.php");
        assertEquals("olgid AccessTokenExpired", next());

        // One day (86400 s) for the extended token, so it is no longer expired and the internal
        // session can be published again.
        PublisherSignIn.tokenLifetime = 86400;
        olgId.extendAccessTokenExpiration(tokens);
        assertEquals("EXTEND_ACCESS_TOKEN ok", next());
        assertFalse(olgId.isAccessTokenExpired());
        olgId.publishInternalSession(tokens);
        assertEquals("PUBLISH_INT_SESSION ok", next());
        assertNotNull(olgId.getSecureID());
        // Extending and publishing must have raised no notification.
        assertEquals("", notifications());

        // Two session cookies on the portal host, so the check after logout can see both secid and
        // INT_SESID removed.
        CookieManager.getInstance().setCookie("https://www.portal.example", "secid=s1");
        CookieManager.getInstance().setCookie("https://www.portal.example", "INT_SESID=i1");
        olgId.logout();
        assertFalse(olgId.isLoggedIn());
        assertEquals("", DOAAgent.getInstance().getRefreshToken());
        assertNull(olgId.getSecureID());
        String cookies = String.valueOf(CookieManager.getInstance().getCookie("https://www.portal.example"));
        // The cookie string is the assertion message, so a failing run shows which cookie is still
        // there.
        assertFalse(cookies, cookies.contains("secid") || cookies.contains("INT_SESID"));
    }
}

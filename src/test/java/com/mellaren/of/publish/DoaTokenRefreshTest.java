/*
 * Checks DOAAgent.updateAccessToken in three rounds against the sign-in stub: a plain refresh,
 * then a refresh after the stub revokes all refresh tokens with the last argument false, then the
 * same failure with it true. The listener writes "ok <result code>" or "failed <error code>" into
 * results, and next() takes the entries in order. A failed refresh logs the player out. With
 * false, the DOA login dialog opens on the parent activity, and the test signs back in through its
 * web page; with true, the DOA login activity is started for a result instead.
 */
package com.mellaren.of.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.doa.DOAAgent;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.login.activity.DOALoginActivity;
import com.galratix.doa.login.fragment.LoginDialogFragment;
import com.galratix.doa.login.parts.UpdateTokenSuccessListener;

import gameservices.PublisherSignIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job "DOA token refresh": DOAAgent.updateAccessToken refreshes, or logs out and shows the DOA login. */
@RunWith(RobolectricTestRunner.class)
public class DoaTokenRefreshTest extends DmmTestSupport {
    /**
     * Outcomes in call order; each updateAccessToken call adds exactly one entry, which next()
     * consumes.
     */
    private final List<String> results = new ArrayList<String>();

    private final UpdateTokenSuccessListener listener = new UpdateTokenSuccessListener() {
        @Override public void onSuccess(ApiResult result) { results.add("ok " + result.getResultCode()); }
        @Override public void onFailed(ApiResult result) { results.add("failed " + result.getError().getErrorCode()); }
    };

    /**
     * Polls through the base class's waitUntil until the listener has answered, then removes the
     * oldest entry.
     */
    private String next() throws Exception {
        waitUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void aRefreshThatFailsLogsOutAndShowsTheDoaLogin() throws Exception {
        player("roamer");
        PublisherSignIn.tokenLifetime = 600;
        logIn("roamer");
        // A plain FragmentActivity is the parent: the login dialog is looked up in its support
        // fragment manager and the started activity in its shadow.
        FragmentActivity parent = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DOAAgent agent = DOAAgent.getInstance();
        agent.updateAccessToken(parent, listener, null);
        assertEquals("ok 200", next());

        // Revoking every refresh token makes the next refresh fail with invalid_grant and log the
        // player out.
        PublisherSignIn.revokeRefreshTokens();
        agent.updateAccessToken(parent, listener, null, false);
        assertEquals("failed invalid_grant", next());
        assertFalse(DmmOlgId.getInstance().isLoggedIn());
        // The user signs in again on the dialog.
        LoginDialogFragment dialog = (LoginDialogFragment) parent.getSupportFragmentManager().findFragmentByTag("");
        // The form is posted to the URL the dialog's WebView last loaded, and the returned
        // redirect goes to the WebView client as the page would send it, which completes the
        // sign-in.
        WebView page = webView(dialog.getDialog());
        String redirect = post(shadowOf(page).getLastLoadedUrl(), "login_id=roamer&password=pw-roamer", null);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        waitUntil(() -> DmmOlgId.getInstance().isLoggedIn());

        PublisherSignIn.revokeRefreshTokens();
        // With true, the failure starts the login activity for a result instead of showing the
        // dialog.
        agent.updateAccessToken(parent, listener, null, true);
        assertEquals("failed invalid_grant", next());
        IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        // The asserted request code and class pin the activity-based login, and its WebView must
        // open the authorize endpoint.
        assertEquals(357, started.requestCode);
        assertEquals(DOALoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(shadowOf(webView(open(started))).getLastLoadedUrl().startsWith("https://release.auth.example/connect/v1/authorize?"));
    }
}

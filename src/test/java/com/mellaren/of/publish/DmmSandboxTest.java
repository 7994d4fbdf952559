/*
 * Covers the SDK set up in sandbox mode: registration is refused, login opens a form of EditTexts
 * and a button, a wrong password keeps the form open, and the right one ends with the same login
 * notification as the release flow. It also checks that the SDK's OAuth request queue accepts a
 * self-signed server only after the sandbox setup has replaced the app's release setup.
 */
package com.mellaren.of.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.app.auth.sandbox.DmmOlgIdSandboxLoginActivity;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;
import com.melvetra.realm.server.RealmServerStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Job "Sandbox mode": the sandbox agent, its login form and the trust it gives test servers. */
@RunWith(RobolectricTestRunner.class)
public class DmmSandboxTest extends DmmTestSupport {
    /**
     * Clears the singletons, then sets the SDK up in sandbox mode with null for both client
     * values.
     */
    private void setUpSandbox() throws Exception {
        resetSdk();
        DmmOlgId.initializeSDK(app, "YOUR_DMM_APP_ID", "YOUR_DMM_CLIENT_ID", "YOUR_DMM_CLIENT_SECRET", null, null,
                "com.mellaren.of.kings.EmpireApplication://auth", null, "sandbox", null);
    }

    @Test
    public void theSandboxLoginPostsItsFormAndTheGameGetsTheOlgId() throws Exception {
        String olgId = player("tester");
        setUpSandbox();
        DmmOlgId sdk = DmmOlgId.getInstance();
        assertFalse("no registration in the sandbox", sdk.registerUser(game));
        assertNull(started());
        assertTrue(sdk.login(game));
        IntentForResult started = started();
        assertEquals(975914, started.requestCode);
        assertEquals(DmmOlgIdSandboxLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity screen = open(started);
        // The test relies on the form's order inside the one LinearLayout of the content view:
        // login ID field, password field, then the button.
        LinearLayout fields = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("tester");
        ((EditText) fields.getChildAt(1)).setText("wrong");
        fields.getChildAt(2).performClick();
        waitUntil(() -> "Wrong login ID or password.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A wrong password leaves the screen open for another try.
        assertFalse(screen.isFinishing());
        ((EditText) fields.getChildAt(1)).setText("pw-tester");
        ((Button) fields.getChildAt(2)).performClick();
        returnResult(screen, started);
        waitUntil(() -> !notifications().isEmpty());
        assertEquals(loginNotice(olgId), notifications());
    }

    /**
     * Sends a GET through the SDK's OAuth request queue; returns answered when the server sent any
     * HTTP response, even an error status, and no answer when the error carries no network
     * response, such as after a refused certificate.
     */
    private String fetch(String url) throws Exception {
        final List<String> answer = new ArrayList<String>();
        DmmOlgIdOAuthRequestQueue.getInstance().add(new StringRequest(Request.Method.GET, url,
                reply -> answer.add("answered"),
                error -> answer.add(error.networkResponse == null ? "no answer" : "answered")));
        waitUntil(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void aSelfSignedServerIsTrustedOnlyOutsideProduction() throws Exception {
        // Serves HTTPS with the certificate from the PKCS#12 file; the port it listens on is read
        // back with port().
        RealmServerStandIn selfSigned = RealmServerStandIn.start(0, 0, new File("stubs/realm-server/realm-stand-in.p12"));
        try {
            String url = "https://127.0.0.1:" + selfSigned.port() + "/";
            // Under the release setup from openGame the queue gets no response from this server.
            assertEquals("no answer", fetch(url));
            setUpSandbox();
            // After setUpSandbox the same request gets an HTTP response.
            assertNotEquals("no answer", fetch(url));
        } finally {
            selfSigned.close();
        }
    }
}

/*
 * Checks the SDK setup: app.onCreate after resetSdk yields a release-mode DmmOlgId with the
 * DOAAgent base URL, the stored client ID and the OAuth request queue. initializeSDK throws
 * DmmOlgIdInitializeException for each broken setting, while a sandbox setup without client values
 * succeeds.
 */
package com.mellaren.of.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.error.DmmOlgIdInitializeException;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;
import com.galratix.doa.DOAAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job "App start": the application sets the publisher SDK up; its configuration checks stay in force. */
@RunWith(RobolectricTestRunner.class)
public class DmmSdkStartTest extends DmmTestSupport {
    @Test
    public void theAppStartSetsUpTheReleaseAgentAndTheSignedRequestQueue() throws Exception {
        // Clears the singletons first, so onCreate builds them anew instead of keeping the
        // instance openGame created.
        resetSdk();
        app.onCreate();
        DmmOlgId olgId = DmmOlgId.getInstance();
        assertFalse(olgId.isSandbox());
        assertEquals("YOUR_DMM_APP_ID", olgId.getApplicationID());
        assertFalse(olgId.isLoggedIn());
        assertEquals("https://release.auth.example/connect/v1/", DOAAgent.getInstance().getBasicUrl());
        // The agent keeps the client and redirect the app passes, in the slots it passes them (S9).
        assertEquals("YOUR_DMM_CONSUMER_KEY",
                app.getSharedPreferences("pref_doa", Context.MODE_PRIVATE).getString("pref_key_client_id", null));
        assertNotNull(DmmOlgIdOAuthRequestQueue.getInstance());
    }

    @Test
    public void setUpThrowsWithoutTheRedirectActivityAnAppIdOrAClientOutsideTheSandbox() throws Exception {
        String redirect = "com.mellaren.of.kings.EmpireApplication://auth";
        // Each row holds the initializeSDK arguments in order, index 6 being the mode, and breaks
        // one rule: another redirect scheme, no app ID, no secret, no client, or no client secret
        // with mode release.
        String[][] wrong = {
            {"YOUR_DMM_APP_ID", "key", "secret", "client", "client-secret", "com.mellaren.of.kings.Other://auth", null},
            {null, "key", "secret", "client", "client-secret", redirect, null},
            {"YOUR_DMM_APP_ID", "key", null, "client", "client-secret", redirect, null},
            {"YOUR_DMM_APP_ID", "key", "secret", null, "client-secret", redirect, null},
            {"YOUR_DMM_APP_ID", "key", "secret", "client", null, redirect, "release"},
        };
        for (String[] settings : wrong) {
            // Cleared before every row, so each setup starts with no instance and one row's
            // outcome cannot affect the next.
            resetSdk();
            try {
                DmmOlgId.initializeSDK(app, settings[0], settings[1], settings[2], settings[3], settings[4], settings[5],
                        null, settings[6], null);
                fail("set up with " + java.util.Arrays.toString(settings));
            } catch (DmmOlgIdInitializeException expected) {
                // as written
            }
        }
        resetSdk();
        // Sandbox mode accepts null for both client values, where release mode refuses a null
        // client secret, as the last row shows.
        DmmOlgId.initializeSDK(app, "YOUR_DMM_APP_ID", "key", "secret", null, null, redirect, null, "sandbox", null);
        assertTrue(DmmOlgId.getInstance().isSandbox());
    }
}

/*
 * Robolectric tests of the account portal: registration with its recovery code, import of a
 * castle-claim file, login, password recovery and the server-address settings. Each test builds a
 * new RealmAccountActivity with portal() and drives it by clicking buttons and filling fields
 * found by their visible text or hint, polling with waitUntil for answers from the test server.
 * Tests remove the stored token from RealmNet's preferences to get the signed-out screen, and
 * check the token afterwards to see whether a session was kept.
 */
package com.melvetra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealmPortalAccountsTest extends RealmTestSupport {
    private RealmAccountActivity portal() {
        return Robolectric.buildActivity(RealmAccountActivity.class).setup().get();
    }

    /**
     * Finds an input field by its hint and replaces its text.
     */
    private void fill(RealmAccountActivity portal, String hint, String text) {
        field(portal, hint).setText(text);
    }

    /**
     * Walks the create-account form, waits for the recovery-code screen's copy button, copies the
     * code and returns it as read back from the clipboard, leaving the portal on that screen.
     */
    private String register(RealmAccountActivity portal, String username, String password) throws Exception {
        button(portal, t("create_account")).performClick();
        fill(portal, t("username"), username);
        fill(portal, t("password"), password);
        button(portal, t("create_account_action")).performClick();
        waitUntil(() -> button(portal, t("copy_code")) != null);
        button(portal, t("copy_code")).performClick();
        ClipboardManager clipboard = portal.getSystemService(ClipboardManager.class);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void registerShowsTheRecoveryCodeCopiesItAndGoesToCastles() throws Exception {
        RealmAccountActivity portal = portal();
        String code = register(portal, "alice", "pw1");
        assertTrue(code.length() > 0);
        assertTrue(shows(portal, code));
        assertTrue(shows(portal, t("copied")));
        // Confirming the code was saved signs in and moves on to the castle list, which is empty
        // for a new account.
        button(portal, t("saved_code")).performClick();
        waitUntil(() -> shows(portal, t("signed_in") + "alice"));
        assertTrue(shows(portal, t("empty_castles")));
    }

    @Test
    public void registerImportsTheCastleClaimOnceAndRefusesATakenName() throws Exception {
        File claim = new File(context.getFilesDir(), "realm-owner-claim.txt");
        // The claim file is written with surrounding spaces and a newline; the test checks only
        // that registration consumes it.
        try (FileOutputStream out = new FileOutputStream(claim)) { out.write(" castle-claim-7 \n".getBytes("UTF-8")); }
        RealmAccountActivity portal = portal();
        register(portal, "bob", "pw");
        assertFalse("the imported claim is deleted", claim.exists());

        // Signs out by dropping the token, then tries to register the same username with another
        // password.
        RealmNet.prefs(context).edit().remove("token").commit();
        RealmAccountActivity again = portal();
        button(again, t("create_account")).performClick();
        fill(again, t("username"), "bob");
        fill(again, t("password"), "other");
        button(again, t("create_account_action")).performClick();
        waitUntil(() -> shows(again, t("error_username_taken")));
        // The refused registration stores no session.
        assertEquals("", RealmNet.prefs(context).getString("token", ""));
    }

    @Test
    public void loginRefusesAWrongPasswordThenSignsIn() throws Exception {
        signUp("carol");
        RealmNet.prefs(context).edit().remove("token").commit();
        RealmAccountActivity portal = portal();
        fill(portal, t("username"), "carol");
        // A wrong password shows the error and leaves the form usable for a second attempt with
        // the right one.
        fill(portal, t("password"), "wrong");
        button(portal, t("login")).performClick();
        waitUntil(() -> shows(portal, t("error_bad_credentials")));
        fill(portal, t("password"), "secret-carol");
        button(portal, t("login")).performClick();
        waitUntil(() -> shows(portal, t("signed_in") + "carol"));
        // The stored token must be 32 to 128 characters of letters, digits, underscore or hyphen.
        assertTrue(RealmNet.prefs(context).getString("token", "").matches("[A-Za-z0-9_-]{32,128}"));
    }

    @Test
    public void recoverSetsANewPasswordWithTheCodeAndShowsANewCode() throws Exception {
        RealmAccountActivity portal = portal();
        // Registers dave to obtain a recovery code, then signs out so the next portal opens on the
        // login form.
        String code = register(portal, "dave", "old");
        RealmNet.prefs(context).edit().remove("token").commit();
        RealmAccountActivity recovering = portal();
        button(recovering, t("recover_account")).performClick();
        fill(recovering, t("username"), "dave");
        fill(recovering, t("recovery_code"), code);
        fill(recovering, t("new_password"), "new");
        // A successful recovery shows a fresh code; confirming it returns to the login form.
        button(recovering, t("recover_action")).performClick();
        waitUntil(() -> button(recovering, t("copy_code")) != null);
        button(recovering, t("saved_code")).performClick();
        assertNotNull("back to login", button(recovering, t("login")));
        // The test relies on this login with the new password completing without an exception.
        RealmNet.api(context, "/v1/login", new JSONObject().put("username", "dave").put("password", "new"));
    }

    @Test
    public void serverSettingsRefuseABadAddressAndKeepTheSessionWhenUnchanged() throws Exception {
        // A stored session the server no longer knows: the castles screen fails and offers the way back.
        String token = "expired-session-token-0123456789abcdef";
        RealmNet.prefs(context).edit().putString("token", token).putString("castle", "c1").remove("tunnel_port").commit();
        RealmAccountActivity portal = portal();
        // The stored session is unknown to the server, so the castle list fails and offers the way
        // back to login.
        waitUntil(() -> shows(portal, t("error_login_required")));
        button(portal, t("login_return")).performClick();
        button(portal, t("server")).performClick();
        // The address field is found by its placeholder hint and starts out holding the test
        // server's address and port.
        String address = field(portal, "https://realm.example.com").getText().toString();
        assertEquals("https://127.0.0.1:" + server.port(), address);
        // Unchanged settings keep the session, whatever tunnel port the config gives.
        button(portal, t("save_connection")).performClick();
        assertEquals(token, RealmNet.prefs(context).getString("token", ""));
        assertEquals("c1", RealmNet.prefs(context).getString("castle", ""));

        button(portal, t("server")).performClick();
        // An address with plain http on port 1 is refused, and the refusal leaves the stored
        // session untouched.
        field(portal, "https://realm.example.com").setText("http://127.0.0.1:1");
        button(portal, t("save_connection")).performClick();
        assertTrue(shows(portal, t("invalid_address")));
        assertEquals(token, RealmNet.prefs(context).getString("token", ""));
    }
}

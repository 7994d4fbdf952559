package com.melvetra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealmPortalAccountsTest extends RealmTestSupport {
    private RealmAccountActivity portal() {
        return Robolectric.buildActivity(RealmAccountActivity.class).setup().get();
    }

    private void fill(RealmAccountActivity portal, String hint, String text) {
        field(portal, hint).setText(text);
    }

    @Test
    public void registerShowsTheRecoveryCodeCopiesItAndGoesToCastles() throws Exception {
        RealmAccountActivity portal = portal();
        button(portal, t("create_account")).performClick();
        fill(portal, t("username"), "alice");
        fill(portal, t("password"), "pw1");
        button(portal, t("create_account_action")).performClick();
        waitUntil(() -> button(portal, t("copy_code")) != null);
        button(portal, t("copy_code")).performClick();
        ClipboardManager clipboard = (ClipboardManager) portal.getSystemService(ClipboardManager.class);
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(code.length() > 0);
        assertTrue(shows(portal, code));
        button(portal, t("saved_code")).performClick();
        waitUntil(() -> shows(portal, t("signed_in") + "alice"));
        assertTrue(shows(portal, t("empty_castles")));
    }
}

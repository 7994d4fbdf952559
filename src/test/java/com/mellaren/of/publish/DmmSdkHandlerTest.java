/*
 * Calls DmmSdkHandler.onActivityResult directly with request and result codes and checks the
 * toasts and notifications it produces, without opening any screen.
 */
package com.mellaren.of.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The routing of screen results in DmmSdkHandler: only the login and profile screens count, only their success goes on. */
@RunWith(RobolectricTestRunner.class)
public class DmmSdkHandlerTest extends DmmTestSupport {
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheLoginAndProfileResultsAreHandledAndOnlyTheirSuccessPublishesTheSession() throws Exception {
        DmmSdkHandler.onActivityResult(12345, Activity.RESULT_OK, null, game);
        // An unknown request code, and a known one with result code 42, both pass without a toast.
        DmmSdkHandler.onActivityResult(975914, 42, null, game);
        assertNull(ShadowToast.getTextOfLatestToast());

        DmmSdkHandler.onActivityResult(975914, 238499, new Intent(), game);
        assertTrue(toast(), toast().contains("Request type : ログイン/会員登録\nResult : 失敗"));

        // A failed profile result lists the HTTP status from http_status and the
        // already-registered flag in one toast.
        DmmSdkHandler.onActivityResult(374016, 570534,
                new Intent().putExtra("http_status", 409).putExtra("already_register", true), game);
        assertTrue(toast(), toast().contains("プロフィール登録\nResult : 失敗\nHTTPステータスエラー ステータスコード : 409\nプロフィール登録済みエラー"));

        // Success goes on to the internal session, which needs a login.
        DmmSdkHandler.onActivityResult(374016, Activity.RESULT_OK, null, game);
        waitUntil(() -> toast().startsWith("PUBLISH_INT_SESSION"));
        assertEquals("PUBLISH_INT_SESSION：ログインしていません：REQUIRE_LOGIN", toast());
        // Neither the failures nor the session error posted a notification to the game.
        assertEquals("", notifications());
    }
}

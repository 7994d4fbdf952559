/*
 * Tests the member login SDK as the game's publish channel uses it: through `VnttSDKManager` calls
 * on the game screen. One test checks the SDK's init codes. The others walk its screens with
 * clicks and typed text, following each started activity with `next`. Accounts are created either
 * directly over HTTP with `registered` or through the registration form. A successful login
 * reaches the game as a "postNotification:onResponsed3rdPlatform," call in `Native.received`,
 * whose JSON `gameLogin` waits for and parses. Toasts are matched by resource text and then reset.
 */
package com.melvetra.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mellaren.of.publish.VnttSDKManager;
import com.selvotix.sdk.GameSdkEntry;
import com.selvotix.sdk.R;
import com.selvotix.sdk.config.GameConfig;
import com.selvotix.sdk.interf.OnSdkLoginListener;
import com.selvotix.sdk.mvp.model.MemberInfo;
import com.selvotix.sdk.tools.SpUtil;
import com.selvotix.sdk.ui.FindPasswordActivity;
import com.selvotix.sdk.ui.MemberInfoActivity;
import com.selvotix.sdk.ui.MemberLoginActivity;
import com.selvotix.sdk.ui.MemberRegActivity;
import com.selvotix.sdk.ui.UIHelper;

import gameservices.GameServicesStandIn;

import org.cocos2dx.ext.Native;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The member login SDK, set up at the app's start and called on the game screen as the game's publish channel would. */
@RunWith(RobolectricTestRunner.class)
public class MemberLoginSdkTest extends RealmTestSupport {
    /**
     * Counts accounts made in this JVM; `newAccount` mixes it with the clock, e.g. the third call
     * at a `nanoTime` ending in 12345 gives "member312345", so names differ from test to test.
     */
    private static int accounts;
    private RealmGameActivity game;

    @Before
    public void openGame() throws Exception {
        GameServicesStandIn.shared();
        signUp("gamer");
        RealmNet.prefs(context).edit().putString("castle", createCastle("Keep")).commit();
        // Each test starts on a built game screen; `Native.received` is cleared so `notified` only
        // sees calls made during this test.
        game = Robolectric.buildActivity(RealmGameActivity.class).setup().get();
        Native.received.clear();
    }

    /** Robolectric keeps the SDK's statics from test to test, where a new process starts without them. */
    @After
    public void forgetSdkSetUp() {
        GameSdkEntry.init(null, null, null);
    }

    private static String newAccount() {
        return "member" + (++accounts) + System.nanoTime() % 100000;
    }

    /** Registers at the member server directly and returns the member number it gives. */
    private static String registered(String account, String password) throws Exception {
        // Posts the form fields as an URL-encoded body, with the e-mail's "@" written as "%40".
        // The account and password go in unencoded, which works because `newAccount` yields only
        // letters and digits. The member number is read from the "member" object of the JSON
        // reply.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://member-sdk.example/member/register").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("account=" + account + "&password=" + password + "&fullName=Ann&email=" + account + "%40mail.example").getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(RealmNet.text(in)).getJSONObject("member").getString("memberNo");
        }
    }

    /**
     * Takes the next activity started from `from` and checks its class. It then builds that
     * activity with the same intent, so the new screen gets the extras it was started with.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The login screen is opened the way the game does it, through the publish manager, not by
     * building it directly.
     */
    private MemberLoginActivity openLogin() {
        VnttSDKManager.login(game);
        return next(game, MemberLoginActivity.class);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static boolean hintShown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Waits until the latest toast shows the resource text, then resets the record so that a
     * second, identical toast must really appear again.
     */
    private String toast(int id) throws Exception {
        String text = context.getString(id);
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        return text;
    }

    private static final String GAME_LOGIN = "postNotification:onResponsed3rdPlatform,";

    /** The game's third-party login notification, or null. */
    private static String notified() {
        // Scans under the list's lock and returns the text after the prefix of the first matching
        // call, which is the JSON the game was given.
        synchronized (Native.received) {
            for (String call : Native.received) if (call.startsWith(GAME_LOGIN)) return call.substring(GAME_LOGIN.length());
        }
        return null;
    }

    private static JSONObject gameLogin() throws Exception {
        waitUntil(() -> notified() != null);
        return new JSONObject(notified());
    }

    @Test
    public void setUpAtStartSucceedsOnlyForACompleteConfigAndLoginWaitsForIt() {
        // The SDK was already set up by the app's start, before this test touches it.
        assertTrue("set up by the app's start", GameSdkEntry.hasInitialized());

        List<String> codes = new ArrayList<String>();
        // A config with an app key but no secret reports "E502576000001" to the callback and
        // leaves the SDK not initialized; a login attempt then reports the same code and opens no
        // screen.
        GameSdkEntry.init(game.getApplication(), new GameConfig.Builder().setAppKey("key").build(), codes::add);
        assertEquals("E502576000001", codes.get(0));
        assertFalse(GameSdkEntry.hasInitialized());
        GameSdkEntry.login(game, new OnSdkLoginListener() {
            @Override public void onSuccess(String code, MemberInfo memberInfo) { codes.add(code); }
            @Override public void onFailure(String code, String msg) { codes.add(code); }
        });
        assertEquals("E502576000001", codes.get(1));
        assertNull(shadowOf(game).getNextStartedActivity());

        // Adding the secret makes init report "C502570000000" and mark the SDK initialized.
        GameSdkEntry.init(game.getApplication(), new GameConfig.Builder().setAppKey("key").setAppSecret("secret").build(), codes::add);
        assertEquals("C502570000000", codes.get(2));
        assertTrue(GameSdkEntry.hasInitialized());
    }

    @Test
    public void loginFromTheGameScreenRefusesBadInputAndTellsTheGameTheMember() throws Exception {
        String account = newAccount();
        String memberNo = registered(account, "secret1");
        MemberLoginActivity login = openLogin();
        // The Facebook and Google login buttons are hidden on this screen.
        assertEquals(View.GONE, login.findViewById(R.id.game100d_btn_login_facebook).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.game100d_btn_login_google).getVisibility());

        // An empty form shows the account hint; with an account but no password, and again with a
        // wrong password, the same toast appears, the game is not told, and the screen stays open.
        login.findViewById(R.id.game100d_btn_login).performClick();
        assertTrue(hintShown(login, R.id.game100d_tv_login_account_hint));
        type(login, R.id.game100d_et_login_account, account);
        login.findViewById(R.id.game100d_btn_login).performClick();
        toast(R.string.game100d_login_account_valid);
        type(login, R.id.game100d_et_login_pwd, "wrong-password");
        login.findViewById(R.id.game100d_btn_login).performClick();
        toast(R.string.game100d_login_account_valid);
        assertNull(notified());
        assertFalse(login.isFinishing());

        // The right password tells the game the member: platform "vntt", user id "vntt:" plus the
        // member number, and the full name given at registration, and then closes the login
        // screen.
        type(login, R.id.game100d_et_login_pwd, "secret1");
        login.findViewById(R.id.game100d_btn_login).performClick();
        JSONObject told = gameLogin();
        assertEquals("vntt", told.getString("platform"));
        assertEquals("vntt:" + memberNo, told.getString("userId"));
        assertEquals("Ann", told.getString("userName"));
        assertEquals("login_sucess_other", told.getString("msgId"));
        assertTrue(login.isFinishing());

        // A second login screen opens, and its forgotten-password button leads to the password
        // recovery screen.
        login = openLogin();
        login.findViewById(R.id.game100d_btn_login_forget).performClick();
        next(login, FindPasswordActivity.class);
    }

    @Test
    public void registrationValidatesRefusesATakenAccountAndItsResultLogsTheNewMemberIn() throws Exception {
        MemberLoginActivity login = openLogin();
        login.findViewById(R.id.game100d_btn_reg).performClick();
        MemberRegActivity form = next(login, MemberRegActivity.class);
        String account = newAccount();
        // Short account, mismatched confirmation and a malformed e-mail each show their hint,
        // while the valid password shows none.
        type(form, R.id.game100d_et_reg_account, "ab");
        type(form, R.id.game100d_et_reg_pwd, "secret2");
        type(form, R.id.game100d_et_reg_pwd_confirm, "secret3");
        type(form, R.id.game100d_et_reg_email, "not-an-email");
        form.findViewById(R.id.game100d_btn_reg).performClick();
        assertTrue(hintShown(form, R.id.game100d_tv_reg_account_hint));
        assertTrue(hintShown(form, R.id.game100d_tv_reg_confirm_pwd_hint));
        assertTrue(hintShown(form, R.id.game100d_tv_reg_email_hint));
        assertFalse(hintShown(form, R.id.game100d_tv_reg_pwd_hint));

        type(form, R.id.game100d_et_reg_account, account);
        type(form, R.id.game100d_et_reg_pwd_confirm, "secret2");
        type(form, R.id.game100d_et_reg_email, account + "@mail.example");
        type(form, R.id.game100d_et_reg_fullName, "Bo");
        // A valid form closes itself and opens the result screen. The game is only told about the
        // login once back is pressed there, and after that the result and login screens both
        // finish.
        form.findViewById(R.id.game100d_btn_reg).performClick();
        waitUntil(form::isFinishing);
        MemberInfoActivity result = next(form, MemberInfoActivity.class);
        assertTrue(shows(result, context.getString(R.string.game100d_register_success)));
        assertNull(notified());
        result.onBackPressed();
        JSONObject told = gameLogin();
        assertTrue(told.getString("userId").matches("vntt:\\d+"));
        assertEquals("Bo", told.getString("userName"));
        assertTrue(result.isFinishing());
        assertTrue(login.isFinishing());

        // Registering the same account again, even with another e-mail, gives the "account exists"
        // toast and keeps the form open.
        MemberLoginActivity second = openLogin();
        second.findViewById(R.id.game100d_btn_reg).performClick();
        MemberRegActivity again = next(second, MemberRegActivity.class);
        type(again, R.id.game100d_et_reg_account, account);
        type(again, R.id.game100d_et_reg_pwd, "secret2");
        type(again, R.id.game100d_et_reg_pwd_confirm, "secret2");
        type(again, R.id.game100d_et_reg_email, "other" + account + "@mail.example");
        again.findViewById(R.id.game100d_btn_reg).performClick();
        toast(R.string.game100d_register_account_exist);
        assertFalse(again.isFinishing());
    }

    @Test
    public void logoutClearsTheStoredMember() throws Exception {
        String account = newAccount();
        String memberNo = registered(account, "secret4");
        MemberLoginActivity login = openLogin();
        type(login, R.id.game100d_et_login_account, account);
        type(login, R.id.game100d_et_login_pwd, "secret4");
        login.findViewById(R.id.game100d_btn_login).performClick();
        gameLogin();
        // The member stored after the login has the number from registration; logout removes the
        // stored member entirely.
        assertEquals(memberNo, SpUtil.getMemberInfo().getMemberNo());
        VnttSDKManager.logout();
        assertNull(SpUtil.getMemberInfo());
    }

    @Test
    public void sdkScreensColourTheStatusBar() {
        MemberLoginActivity login = openLogin();
        // The login screen sets the SDK's status bar colour and the light status bar flag.
        assertEquals(context.getColor(R.color.game100d_status_bar), login.getWindow().getStatusBarColor());
        assertTrue((login.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void resultScreenOfAnUnlistedFailureShowsAFailureAndBackOnlyCloses() {
        UIHelper.startRegInfo(game, "", null); // as the registration form opens it for such a code
        MemberInfoActivity result = next(game, MemberInfoActivity.class);
        // With an empty code the result screen shows the registration error, and back only closes
        // it without telling the game about any login.
        assertTrue(shows(result, context.getString(R.string.game100d_register_error)));
        result.onBackPressed();
        assertTrue(result.isFinishing());
        assertNull(notified());
    }
}

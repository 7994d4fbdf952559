/*
 * Builds a series of portal screens: login, registration, recovery code, account recovery, server
 * settings, castle list and new castle. Each screen is rebuilt from scratch into one content
 * layout by base(). Buttons run Work callbacks on the UI thread. Network calls go through api(),
 * which runs RealmNet.api on a background thread through async() and hands the parsed JSON back on
 * the UI thread; the busy flag blocks clicks and further async calls meanwhile. The stored "token"
 * decides whether show() opens login or the castle list, and "castle" holds the selected castle.
 * play() stops the running game, unpacks bundled files when their version changes, rewrites the
 * game's preferences, waits for RealmService and launches RealmGameActivity.
 */
package com.melvetra.realm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealmAccountActivity extends Activity {
    /**
     * A UI or background step that may throw; button() and async() route any exception to error()
     * instead of letting it escape.
     */
    interface Work { void run() throws Exception; }
    /**
     * Receives the response object that api() parsed, run on the UI thread after the request
     * succeeded.
     */
    interface Result { void run(JSONObject json) throws Exception; }
    private static final int INK = 0xFF100E10;
    private static final int GOLD = 0xFFE4BF76;
    private static final int WHITE = 0xFFF5EFE5;
    /**
     * Content layout of the current screen, replaced by every base() call; label(), input() and
     * button() append to whichever layout is current.
     */
    private LinearLayout box;
    /**
     * Status line of the current screen: async() writes the wait text there, error() writes the
     * failure, and screens write confirmations.
     */
    private TextView note;
    /**
     * Set when async() starts and cleared on the UI thread when it finishes or fails; while set,
     * button clicks, new async calls and the language rebuild in onResume are all skipped.
     */
    private boolean busy = false;
    /**
     * Buttons added since the last base(); the first one becomes the primary button.
     */
    private int buttonCount;
    private RealmBattleBackdrop portalBackdrop;
    private RealmPortalAudio portalAudio;
    /**
     * Language the current screen was built in, compared in onResume to detect a language change
     * made while away.
     */
    private String displayedLanguage;
    /**
     * True between onResume and onPause; decides whether a newly set backdrop starts at once and
     * whether focus regain resumes audio.
     */
    private boolean portalResumed;
    private String t(String key) { return RealmStrings.get(this, key); }

    /**
     * Pauses the outgoing backdrop and starts the new one only while the activity is resumed;
     * otherwise the next onResume starts it.
     */
    void setPortalBackdrop(RealmBattleBackdrop backdrop) {
        if (portalBackdrop != null) portalBackdrop.pause();
        portalBackdrop = backdrop;
        if (portalResumed) backdrop.resume();
    }

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        // Created before show() so that onResume, which always follows onCreate, can resume it
        // without a null check.
        portalAudio = new RealmPortalAudio(this);
        getWindow().setStatusBarColor(INK);
        getWindow().setNavigationBarColor(INK);
        show();
    }
    /**
     * Converts dp to pixels by display density, truncating; for example 8 dp at density 2.75 gives
     * 22 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
    private TextView label(String text, int size, int color) {
        TextView view = new TextView(this);
        view.setText(text); view.setTextColor(color); view.setTextSize(size);
        view.setPadding(0, dp(8), 0, dp(8));
        box.addView(view); return view;
    }
    /**
     * Starts a fresh screen: records the language, resets the button count so the next button is
     * primary, and adds title, body and an empty, hidden status line.
     */
    private void base(String title, String body) {
        displayedLanguage = RealmStrings.language(this);
        buttonCount = 0;
        box = RealmPortalStyle.content(this, displayedLanguage);
        label(title, 26, WHITE).setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        label(body, 15, 0xFFC4BDBA).setLineSpacing(dp(3), 1);
        note = label("", 14, GOLD);
        // A polite live region lets accessibility services announce each new status message
        // without interrupting.
        note.setAccessibilityLiveRegion(android.view.View.ACCESSIBILITY_LIVE_REGION_POLITE);
        note.setVisibility(android.view.View.GONE);
        // The status line is only shown while it has text.
        note.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence value, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence value, int start, int before, int count) {
                note.setVisibility(value.length() == 0 ? android.view.View.GONE : android.view.View.VISIBLE);
            }
            @Override public void afterTextChanged(Editable value) {}
        });
    }
    /**
     * Adds a caption above a full-width field 54 dp tall; password fields mask input, others turn
     * suggestions off so usernames, codes and addresses are not autocorrected.
     */
    private EditText input(String hint, boolean password) {
        label(hint, 13, 0xFFD7C8AA);
        EditText field = new EditText(this); field.setTextColor(WHITE);
        field.setHintTextColor(0xFF9F9995); field.setTextSize(16); field.setSingleLine(true);
        field.setHint(hint);
        field.setInputType(password ?
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD :
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        field.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        field.setPadding(dp(15), dp(10), dp(15), dp(10));
        field.setBackground(RealmPortalStyle.field(this));
        field.setContentDescription(hint);
        box.addView(field, new LinearLayout.LayoutParams(-1, dp(54)));
        return field;
    }
    private void button(String text, final Work work) {
        Button button = new Button(this); button.setText(text); button.setAllCaps(false);
        button.setTextSize(15); button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // Only the first button after base() is primary: ink text on the primary background with a
        // 20 dp top margin. Later buttons get gold text and 10 dp. On the login screen, "login" is
        // primary and the other three are secondary.
        boolean primary = buttonCount++ == 0;
        button.setTextColor(primary ? INK : GOLD);
        button.setBackground(RealmPortalStyle.button(this, primary));
        button.setPadding(dp(12), dp(8), dp(12), dp(8));
        // Full width (-1) and wrapped height (-2).
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(primary ? 20 : 10); button.setMinHeight(dp(52));
        box.addView(button, params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Ignoring taps while a request runs stops a second request or a screen change
                // from racing the pending callback.
                if (busy) return;
                try { work.run(); } catch (Exception exception) { error(exception); }
            }
        });
    }
    /**
     * Logs only the exception class and stack trace, then shows RealmStrings' localized text for
     * it.
     */
    private void error(Exception exception) {
        Log.w("RealmAccounts", exception.getClass().getName() + " " + Arrays.toString(exception.getStackTrace()));
        note.setText(RealmStrings.error(this, exception));
    }
    /**
     * Runs before on a new thread, then after on the UI thread only if before succeeded. In both
     * outcomes busy is cleared on the UI thread first, so after may itself call api(), as
     * castles() callbacks do.
     */
    private void async(final Work before, final Work after) {
        if (busy) return; busy = true; note.setText(t("wait"));
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    before.run();
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            busy = false;
                            // The wait text is cleared before after runs, so any note that after
                            // sets, such as "game_saved", stays visible.
                            try { note.setText(""); after.run(); } catch (Exception e) { error(e); }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() { busy = false; error(e); }
                    });
                }
            }
        }, "Realm accounts").start();
    }
    private void api(final String path, JSONObject request, final Result result) {
        // A one-element array carries the response from the background step to the UI step, since
        // anonymous classes can only capture effectively final locals.
        final JSONObject[] response = new JSONObject[1];
        async(new Work() { public void run() throws Exception { response[0] = RealmNet.api(RealmAccountActivity.this, path, request); } },
              new Work() { public void run() throws Exception { result.run(response[0]); } });
    }
    private String value(EditText field) { return field.getText().toString(); }
    @Override public void onResume() {
        super.onResume();
        portalResumed = true;
        // Rebuilds the screen when the language changed while the activity was away, but not while
        // a request is pending.
        if (!busy && !RealmStrings.language(this).equals(displayedLanguage)) show();
        if (portalBackdrop != null) portalBackdrop.resume();
        portalAudio.resume();
    }
    @Override public void onPause() {
        portalResumed = false;
        if (portalBackdrop != null) portalBackdrop.pause();
        if (portalAudio != null) portalAudio.pause();
        super.onPause();
    }
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Audio can stop when focus is lost without a pause, so it restarts when focus returns
        // while the activity is resumed.
        if (hasFocus && portalResumed && portalAudio != null) portalAudio.resume();
    }
    @Override public void onDestroy() {
        if (portalBackdrop != null) portalBackdrop.pause();
        if (portalAudio != null) portalAudio.pause();
        super.onDestroy();
    }
    private void show() {
        // An empty or missing token means no session, so login; otherwise the castle list, which
        // checks the session with the server.
        if (RealmNet.prefs(this).getString("token", "").isEmpty()) login(); else castles();
    }
    private void login() {
        base(t("welcome"), t("welcome_hint"));
        final EditText username = input(t("username"), false), password = input(t("password"), true);
        button(t("login"), new Work() { public void run() throws Exception {
            api("/v1/login", new JSONObject().put("username", value(username)).put("password", value(password)),
                new Result() { public void run(JSONObject json) throws Exception {
                    // The token is stored before the castle list opens, because that screen's
                    // status request depends on it.
                    RealmNet.prefs(RealmAccountActivity.this).edit().putString("token", json.getString("token")).apply();
                    castles(); } }); } });
        button(t("create_account"), new Work() { public void run() { register(); } });
        button(t("recover_account"), new Work() { public void run() { recover(); } });
        button(t("server"), new Work() { public void run() { server(); } });
    }
    private void register() {
        base(t("register"), t("register_hint"));
        final EditText username = input(t("username"), false), password = input(t("password"), true);
        final CheckBox importCastle = new CheckBox(this);
        // The checkbox is added, checked, only when the claim file exists; otherwise it is never
        // shown and stays unchecked.
        final File claim = new File(getFilesDir(), "realm-owner-claim.txt");
        if (claim.isFile()) {
            importCastle.setText(t("import_castle"));
            importCastle.setTextColor(WHITE);
            importCastle.setChecked(true);
            box.addView(importCastle);
        }
        button(t("create_account_action"), new Work() { public void run() throws Exception {
            JSONObject request = new JSONObject().put("username", value(username)).put("password", value(password));
            // The file is checked again at tap time, and its trimmed contents are sent as "claim".
            if (claim.isFile() && importCastle.isChecked()) {
                InputStream input = new FileInputStream(claim);
                try { request.put("claim", RealmNet.text(input).trim()); } finally { input.close(); }
            }
            api("/v1/register", request, new Result() { public void run(JSONObject json) throws Exception {
                RealmNet.prefs(RealmAccountActivity.this).edit().putString("token", json.getString("token")).apply();
                // The claim is deleted only after a successful registration with the box checked,
                // so a failed attempt keeps it for a retry.
                if (importCastle.isChecked()) claim.delete();
                // signed is true because a token is now stored, so confirming the code leads to
                // the castle list.
                recoveryCode(json.getString("recovery_code"), true); } }); } });
        button(t("back"), new Work() { public void run() { login(); } });
    }
    /**
     * The code label is selectable so it can be copied by hand; signed picks the next screen:
     * castles when a token is stored, login otherwise.
     */
    private void recoveryCode(final String code, final boolean signed) {
        base(t("keep_code"), t("code_hint"));
        label(code, 18, WHITE).setTextIsSelectable(true);
        button(t("copy_code"), new Work() { public void run() {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(t("recovery_code"), code)); note.setText(t("copied")); } });
        button(t("saved_code"), new Work() { public void run() {
            if (signed) castles(); else login(); } });
    }
    private void recover() {
        base(t("recover_title"), t("recover_hint"));
        final EditText username = input(t("username"), false), code = input(t("recovery_code"), false), password = input(t("new_password"), true);
        button(t("recover_action"), new Work() { public void run() throws Exception {
            // A successful recovery returns a new recovery code; no token is stored, so the code
            // screen returns to login.
            api("/v1/recover", new JSONObject().put("username", value(username)).put("recovery_code", value(code)).put("password", value(password)),
                new Result() { public void run(JSONObject json) throws Exception { recoveryCode(json.getString("recovery_code"), false); } }); } });
        button(t("back"), new Work() { public void run() { login(); } });
    }
    private void castles() {
        base(t("castles"), t("castles_hint"));
        // Until the status response arrives, only the login_return button is shown; the callback
        // removes every button, including that one, before adding the real list.
        api("/v1/status", new JSONObject(), new Result() { public void run(JSONObject json) throws Exception {
            for (int i = box.getChildCount() - 1; i >= 0; i--)
                if (box.getChildAt(i) instanceof Button) box.removeViewAt(i);
            // Reset after removal so the first castle button, or "new castle" when the list is
            // empty, becomes primary.
            buttonCount = 0;
            note.setText(t("signed_in") + json.getString("username"));
            final JSONArray castles = json.getJSONArray("castles");
            for (int i = 0; i < castles.length(); i++) { final JSONObject castle = castles.getJSONObject(i);
                // A castle whose game_uid is null gets the not-started suffix; for example label
                // "North" with null game_uid shows "North" plus that text.
                String title = castle.getString("label") + (castle.isNull("game_uid") ? t("not_started_suffix") : "");
                button(title, new Work() { public void run() throws Exception { play(castle.getString("id")); } }); }
            if (castles.length() == 0) label(t("empty_castles"), 16, WHITE);
            button(t("new_castle"), new Work() { public void run() { newCastle(); } });
            // Saving is offered only when a castle is already selected, and sends
            // RealmNet.selected as the request.
            if (!RealmNet.prefs(RealmAccountActivity.this).getString("castle", "").isEmpty())
                button(t("save_game"), new Work() { public void run() throws Exception {
                    api("/v1/save", RealmNet.selected(RealmAccountActivity.this), new Result() { public void run(JSONObject ignored) {
                        note.setText(t("game_saved")); } }); } });
            button(t("logout"), new Work() { public void run() throws Exception {
                api("/v1/logout", new JSONObject(), new Result() { public void run(JSONObject ignored) {
                    // Local cleanup runs only after the server confirmed logout: the game is
                    // stopped, the link dropped, and token and castle removed before login is
                    // shown.
                    killGame();
                    disconnect();
                    RealmNet.prefs(RealmAccountActivity.this).edit().remove("token").remove("castle").apply();
                    login(); } }); } });
        } });
        button(t("login_return"), new Work() { public void run() { login(); } });
    }
    private void newCastle() {
        base(t("new_start"), t("new_hint"));
        final EditText name = input(t("castle_name"), false);
        // Generated once per screen, so repeated taps on create, for example a retry after a
        // failed response, send the same request_id.
        final String request = UUID.randomUUID().toString();
        button(t("create_castle"), new Work() { public void run() throws Exception {
            api("/v1/castles", new JSONObject().put("label", value(name)).put("request_id", request),
                new Result() { public void run(JSONObject ignored) { castles(); } }); } });
        button(t("back"), new Work() { public void run() { castles(); } });
    }
    private void server() {
        base(t("realm_connection"), t("server_hint"));
        final EditText address = input("https://realm.example.com", false);
        final EditText port = input(t("port"), false);
        port.setInputType(InputType.TYPE_CLASS_NUMBER);
        try {
            // If reading stored or configured values throws, the fields keep whatever was set
            // before the failure, possibly empty.
            address.setText(RealmNet.address(this));
            port.setText("" + RealmNet.prefs(this).getInt("tunnel_port", RealmNet.config(this).getInt("tunnel_port")));
        } catch (Exception ignored) {}
        button(t("save_connection"), new Work() { public void run() throws Exception {
            String value = value(address).trim().replaceAll("/+$", "");
            URL url = new URL(value);
            int tunnelPort = Integer.parseInt(value(port));
            // Accepts only https with a host and no user info, path, query or fragment, and a port
            // from 1 to 65535. A malformed URL or non-numeric port throws earlier and reaches
            // error() the same way.
            if (!"https".equals(url.getProtocol()) || url.getHost().isEmpty() || url.getUserInfo() != null
                    || !url.getPath().isEmpty() || url.getQuery() != null || url.getRef() != null
                    || tunnelPort < 1 || tunnelPort > 65535) throw new RealmStrings.LocalizedError("invalid_address");
            // Only a changed address or port stops the game, drops the link and clears token and
            // castle, since they belong to the old server; saving unchanged values just returns to
            // login.
            if (!value.equals(RealmNet.address(RealmAccountActivity.this)) || tunnelPort != RealmNet.prefs(RealmAccountActivity.this).getInt("tunnel_port", RealmNet.config(RealmAccountActivity.this).getInt("tunnel_port"))) {
                killGame();
                disconnect();
                RealmNet.prefs(RealmAccountActivity.this).edit().putString("server", value)
                    .putInt("tunnel_port", tunnelPort).remove("token").remove("castle").apply();
            }
            login(); } });
        button(t("back"), new Work() { public void run() { login(); } });
    }
    // Kills this app's other processes (the running game), leaving the current one alive.
    private void killGame() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses())
            if (getPackageName().equals(process.processName) && process.pid != Process.myPid())
                Process.killProcess(process.pid);
    }
    private void disconnect() {
        RealmService.disconnectCurrent();
    }
    /**
     * Unpacks the bundled archive into the files directory only when the configured assets_version
     * differs from the recorded one. The version is written after every entry is extracted, so an
     * interrupted unpack is redone next time.
     */
    private void prepareAssets() throws Exception {
        String required = RealmNet.config(this).getString("assets_version");
        SharedPreferences prefs = RealmNet.prefs(this);
        if (required.equals(prefs.getString("assets_version", ""))) return;
        ZipInputStream input = new ZipInputStream(getAssets().open("realm/game-files.zip"));
        // The trailing separator makes the prefix check exact: with root ".../files/", an entry
        // "../files2/x" resolves to ".../files2/x" and is rejected.
        String root = getFilesDir().getCanonicalPath() + File.separator;
        try {
            byte[] buffer = new byte[65536];
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                File file = new File(getFilesDir(), entry.getName());
                // Reject entries that would land outside the files directory.
                if (!file.getCanonicalPath().startsWith(root))
                    throw new RealmStrings.LocalizedError("invalid_resource");
                if (entry.isDirectory()) file.mkdirs();
                else {
                    // Parent directories are created for each file, since an archive need not list
                    // directory entries before their files.
                    file.getParentFile().mkdirs();
                    FileOutputStream output = new FileOutputStream(file);
                    try {
                        int count;
                        while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count);
                    } finally { output.close(); }
                }
            }
        } finally { input.close(); }
        // commit writes synchronously, so the version is stored before play() continues on this
        // thread.
        prefs.edit().putString("assets_version", required).commit();
    }
    /**
     * Runs the whole switch on the background thread of async(); the game starts only after every
     * step succeeded.
     */
    private void play(final String castle) {
        final String previous = RealmNet.prefs(this).getString("castle", "");
        async(new Work() { public void run() throws Exception {
            // The previous castle is saved best-effort; a failed save does not stop switching.
            if (!previous.isEmpty()) {
                try { RealmNet.api(RealmAccountActivity.this, "/v1/save", RealmNet.selected(RealmAccountActivity.this)); }
                catch (Exception ignored) {}
            }
            killGame();
            disconnect();
            Thread.sleep(600);
            // The new castle and reset link state are committed synchronously before startup
            // begins.
            RealmNet.prefs(RealmAccountActivity.this).edit().putString("castle", castle)
                .putBoolean("realm_link_up", false).putLong("realm_link_lost_at", 0).commit();
            // Failures from here on are reported as a startup "portal_error" event; earlier ones
            // reach only error().
            RealmStartup.begin(RealmAccountActivity.this);
            try {
                JSONObject response = RealmNet.api(RealmAccountActivity.this, "/v1/prepare-play", RealmNet.selected(RealmAccountActivity.this));
                RealmStartup.event(RealmAccountActivity.this, "preparing_files", null);
                prepareAssets();
                // Only the first server in the bootstrap list is used.
                JSONObject server = response.getJSONObject("bootstrap").getJSONArray("serverList").getJSONObject(0);
                // Point the game's own preferences at the local tunnel endpoint.
                SharedPreferences gamePrefs = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor game = gamePrefs.edit();
                game.putString("account_uuid", server.optString("uuid", ""))
                    .putString("game_uid", server.optString("gameUid", ""))
                    .putString("buildcode", server.optString("buildCode", ""))
                    .putString("server_id", "1");
                // The game is pointed at a fixed loopback address, zone and port.
                game.putString("account_ip", "127.0.0.1").putString("account_zone", "COK1")
                    .putInt("account_port", 29933);
                // Guide and tutorial keys are reset only when switching to a different castle, not
                // when reopening the same one: the castle they belong to is the one last written here.
                if (!castle.equals(gamePrefs.getString("realm_castle", previous))) game.putString("Guide_Fake", "").putString("Guide_Mod", "")
                    .putString("Equp_Guide", "").putBoolean("TASK_TIPS_ON", true)
                    .putInt("fun_build_main_level", 0);
                game.putString("realm_castle", castle);
                game.commit();
                // Polls up to 100 times at 100 ms, about 10 seconds, for RealmService.ready; if it
                // becomes ready after 2.5 s the loop ends after about 25 sleeps.
                for (int remaining = 100; !RealmService.ready && remaining-- > 0; ) Thread.sleep(100);
                if (!RealmService.ready) throw new RealmStrings.LocalizedError("connection_prepare");
                RealmService.prepareBootstrap(RealmAccountActivity.this, response.getJSONObject("bootstrap"));
                RealmStartup.event(RealmAccountActivity.this, "game_starting", null);
            } catch (Exception exception) {
                RealmStartup.event(RealmAccountActivity.this, "portal_error", exception);
                // Rethrown so async() shows the error and skips the launch step.
                throw exception;
            }
        } }, new Work() { public void run() {
            // NEW_TASK starts the game activity in its own task.
            startActivity(new Intent(RealmAccountActivity.this, RealmGameActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } });
    }
}

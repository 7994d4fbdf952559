/*
 * Shows a full-screen loading cover over the game view and moves a rider across it, using progress
 * read from marker files in private storage. It also polls for chat requests and lost links, and
 * turns the back key into an in-game menu. onCreate deletes the old markers, lets the parent build
 * the content view, then adds the cover. onResume starts three Handler polls on the main thread,
 * and onPause stops them. The loadingCover, loadingAudio, loadingBackdrop and loadingRider fields
 * are all null once the cover is dismissed, and every later step checks for that.
 */
package com.melvetra.realm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mellaren.of.kings.EmpireActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class RealmGameActivity extends EmpireActivity {
    private View loadingArtwork; private RealmBattleBackdrop loadingBackdrop; private RealmLoadingRider loadingRider; private RealmPortalAudio loadingAudio;
    /**
     * Fraction of the cover height above which the artwork is clipped; -1 (or any value not above
     * 0) turns clipping off.
     */
    float loadingMinimumY = -1;
    private boolean storageReady;
    FrameLayout loadingCover; long loadingDeadline; final Handler loadingHandler = new Handler();
    /**
     * Polls every 200 ms while the cover exists, and dismisses it when the ready marker appears or
     * when the 30 s deadline set in showLoadingCover has passed. The first run comes from
     * onResume, after onCreate has already set the deadline.
     */
    private final Runnable loadingCheck = new Runnable(){public void run(){if (loadingCover == null) return; updateLoadingRider(); if (new File(getFilesDir(), "doom-loading-ready").isFile()) {dismissLoadingCover("city_ready"); return;} if (SystemClock.elapsedRealtime() >= loadingDeadline){dismissLoadingCover("timeout"); return;} loadingHandler.postDelayed(this, 200);}};

    /**
     * Reads progress plus the left/right span and hill height, all as fractions of the cover, from
     * a JSON marker file. A missing file, bad JSON or a missing key is swallowed, so the rider
     * keeps its last state. It does nothing until the cover has been laid out and has a width.
     */
    final void updateLoadingRider(){
        if (loadingRider == null || loadingCover == null || loadingCover.getWidth() == 0) return;
        try (FileInputStream progressStream = new FileInputStream(new File(getFilesDir(), "doom-loading-progress"))) {
            JSONObject progress = new JSONObject(RealmNet.text(progressStream));
            double value = progress.getDouble("progress");
            double left = progress.getDouble("left");
            double right = progress.getDouble("right");
            double hillY = progress.getDouble("top");
            // Any out-of-range value drops the whole update rather than clamping it.
            if (Double.isNaN(value) || Double.isInfinite(value) || value < 0 || value > 1 || left < 0 || right > 1 || left >= right || hillY <= 0 || hillY >= 1) return;
            int coverWidth = loadingCover.getWidth(), coverHeight = loadingCover.getHeight();
            FrameLayout.LayoutParams riderParams = (FrameLayout.LayoutParams)loadingRider.getLayoutParams();
            loadingMinimumY = (float)hillY;
            if (loadingArtwork != null) loadingArtwork.invalidate();
            // Switches the rider from its initial START|BOTTOM anchor to top-left margins, so
            // bottomMargin must be cleared.
            riderParams.gravity = Gravity.LEFT | Gravity.TOP;
            riderParams.bottomMargin = 0;
            // Centres the rider on the interpolated x, clamped inside the cover. Example: left
            // 0.1, right 0.9, value 0.5, cover 1000 px, rider 240 px gives 500 - 120 = 380.
            riderParams.leftMargin = Math.max(0, Math.min(coverWidth - riderParams.width, (int)((left + (right - left) * value) * coverWidth - riderParams.width / 2.0)));
            // Puts the rider's feet 4 dp below the hill line. Example: hillY 0.6, height 2000,
            // rider 160, density 2 gives 1200 - 160 + 8 = 1048.
            riderParams.topMargin = Math.max(0, (int)(hillY * coverHeight) - riderParams.height + Math.round(getResources().getDisplayMetrics().density * 4));
            loadingRider.setLayoutParams(riderParams);
            loadingRider.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}
    }
    /**
     * Builds the cover as clipped artwork (the backdrop), a 48 dp skip button at the top end, and
     * a hidden rider. It attaches the cover above the content root, so it must run after the
     * content view exists.
     */
    private void showLoadingCover(){
        ViewGroup root = (ViewGroup)findViewById(android.R.id.content);
        if (root == null) return;
        FrameLayout cover = new FrameLayout(this); loadingCover = cover;
        loadingBackdrop = new RealmBattleBackdrop(this, false);
        loadingAudio = new RealmPortalAudio(this, "LOADING");
        FrameLayout artwork = new FrameLayout(this){
            @Override protected void dispatchDraw(Canvas canvas){
                int checkpoint = canvas.save();
                // Cuts the backdrop 2 dp above the hill line. Example: height 2000, minimum 0.6,
                // density 2 gives a clip at 1196.
                if (loadingMinimumY > 0) canvas.clipRect(0, 0, getWidth(), Math.max(0, getHeight() * loadingMinimumY - getResources().getDisplayMetrics().density * 2));
                super.dispatchDraw(canvas);
                canvas.restoreToCount(checkpoint);
            }
        }; loadingArtwork = artwork; loadingMinimumY = -1;
        artwork.addView(loadingBackdrop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)); cover.addView(artwork, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Button skip = new Button(this); skip.setText("×"); skip.setTextSize(24); skip.setContentDescription(t("return_game")); skip.setTextColor(0xFFF1D494); skip.setBackgroundColor(0x99201916);
        float density = getResources().getDisplayMetrics().density; FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(Math.round(48 * density), Math.round(48 * density), Gravity.TOP | Gravity.END); skipParams.topMargin = Math.round(24 * density); skipParams.rightMargin = Math.round(12 * density);
        cover.addView(skip, skipParams); skip.setOnClickListener(v -> dismissLoadingCover("skip"));
        loadingRider = new RealmLoadingRider(this);
        FrameLayout.LayoutParams riderParams = new FrameLayout.LayoutParams(Math.round(120 * density), Math.round(80 * density), Gravity.START | Gravity.BOTTOM);
        riderParams.bottomMargin = Math.round(110 * density);
        riderParams.leftMargin = Math.round(24 * density);
        // Hidden until updateLoadingRider has a valid position.
        loadingRider.setVisibility(View.INVISIBLE);
        cover.addView(loadingRider, riderParams);
        root.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingDeadline = SystemClock.elapsedRealtime() + 30000;
    }
    /**
     * Can be called more than once: the second call finds every field null, so it only removes the
     * callback, and the close is logged once.
     */
    final void dismissLoadingCover(String reason){loadingHandler.removeCallbacks(loadingCheck); if (loadingAudio != null){loadingAudio.pause(); loadingAudio = null;} if (loadingBackdrop != null){loadingBackdrop.pause(); loadingBackdrop = null;} if (loadingRider != null){loadingRider.release(); loadingRider = null;} if (loadingCover != null){if (loadingCover.getParent() instanceof ViewGroup) ((ViewGroup)loadingCover.getParent()).removeView(loadingCover); loadingCover = null; Log.i("DoomMedia", "LOADING_COVER_CLOSED " + reason);}}

    /**
     * Checks once per activity that private storage accepts a write, then tells the native side
     * through reflection that permissions are ready. Any failure is logged and shown as a toast,
     * and the native flag is not set.
     */
    @Override
    protected void checkPermissionStatus() {
        try {
            if (!storageReady) {
                File probe = File.createTempFile("realm-storage-", ".tmp", getFilesDir());
                try (FileOutputStream output = new FileOutputStream(probe)) {
                    output.write(1);
                } finally {
                    // Runs even when the write fails, so no probe file is left behind.
                    probe.delete();
                }
                storageReady = true;
            }

            // Private storage is writable, so report permissions as ready to the native side.
            Class<?> nativeClass = Class.forName("org.cocos2dx.ext.Native");
            Method permissionReady = nativeClass.getMethod(
                "nativeSetIsRequestPermissionsReady", boolean.class);
            permissionReady.invoke(null, true);
        } catch (Exception ex) {
            Log.e("RealmStorage", "Cannot prepare private game storage", ex);
            Toast.makeText(this, t("save_failed"), Toast.LENGTH_LONG).show();
        }
    }

    // On Android 13 and later, receivers are registered as not exported.
    @Override public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return Build.VERSION.SDK_INT >= 33 ? super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED) : super.registerReceiver(receiver, filter);
    }

    /**
     * Same export rule for the overload with a permission and a scheduler.
     */
    @Override public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        return Build.VERSION.SDK_INT >= 33 ? super.registerReceiver(receiver, filter, broadcastPermission, scheduler, Context.RECEIVER_NOT_EXPORTED) : super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    final Handler chatHandler = new Handler();
    /**
     * linkPrompt allows only one dialog, and linkChecking allows only one probe thread.
     * checkedLoss holds the loss timestamp already probed, so the same loss is not probed twice.
     */
    private boolean linkPrompt = false; boolean linkChecking = false; private boolean foreground = false; private long checkedLoss = 0;

    private final Runnable linkCheck = new Runnable(){public void run(){
        long lost = RealmNet.prefs(RealmGameActivity.this).getLong("realm_link_lost_at",0);
        // Probes only when a loss has lasted more than 15 s, is new, and the link is still not
        // marked up. For example, a loss at T is first probed at the first 2 s tick after T+15 s.
        if (!linkPrompt && !linkChecking && lost > 0 && lost != checkedLoss && System.currentTimeMillis()-lost > 15000 && !RealmNet.prefs(RealmGameActivity.this).getBoolean("realm_link_up",false)) {
            // The bootstrap call runs off the main thread. Only a LocalizedError with the
            // maintenance key counts as maintenance, and any other failure is treated as a lost
            // link.
            linkChecking = true; checkedLoss = lost; new Thread(() -> {boolean under = false; try { RealmNet.api(RealmGameActivity.this, "/v1/bootstrap", RealmNet.selected(RealmGameActivity.this)); } catch (Exception exception) { under = exception instanceof RealmStrings.LocalizedError && "error_maintenance".equals(((RealmStrings.LocalizedError)exception).key); } boolean nativeMaintenance = under; runOnUiThread(() -> {linkChecking = false; if (!foreground) {checkedLoss = 0; return;} if (!isFinishing() && !RealmNet.prefs(RealmGameActivity.this).getBoolean("realm_link_up",false)){
                // No reconnect prompt while the server reports maintenance.
                if (nativeMaintenance) return;
                // The dialog can't be cancelled, so Reconnect, which goes to the account screen
                // and clears the stack above it, is the only way out.
                linkPrompt = true; new AlertDialog.Builder(RealmGameActivity.this).setTitle(t("link_lost_title")).setMessage(t("link_lost_message")).setPositiveButton(t("link_reconnect"), (dialog, which) -> {linkPrompt = false; startActivity(new Intent(RealmGameActivity.this, RealmAccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));}).setCancelable(false).show();
            }}); }, "Realm connection status").start();
        } chatHandler.postDelayed(this, 2000);
    }};

    private final Runnable chatCheck = new Runnable(){
        // Consumes the request marker before opening chat, and after that stops polling until the
        // next onResume.
        public void run(){ File request = new File(getFilesDir(), "realm-chat.request"); if (request.exists()){ request.delete(); openChat(); } else chatHandler.postDelayed(this, 300); }
    };
    final void openChat() { RealmOriginalChat.open(this); }
    /**
     * Each poll is removed before it is posted so repeated resumes never run two loops.
     * loadingCheck runs at once rather than waiting 200 ms.
     */
    @Override public void onResume() {super.onResume(); foreground = true; chatHandler.removeCallbacks(chatCheck); chatHandler.post(chatCheck); chatHandler.removeCallbacks(linkCheck); chatHandler.post(linkCheck); loadingHandler.removeCallbacks(loadingCheck); loadingCheck.run(); if (loadingBackdrop != null) loadingBackdrop.resume(); if (loadingRider != null) loadingRider.resume(); if(loadingCover!=null && loadingAudio!=null) loadingAudio.resume();}
    /**
     * Stops all polls and pauses the cover media, so nothing runs while the game is hidden.
     */
    @Override public void onPause() {foreground=false; chatHandler.removeCallbacks(chatCheck); chatHandler.removeCallbacks(linkCheck); loadingHandler.removeCallbacks(loadingCheck); if (loadingAudio != null) loadingAudio.pause(); if (loadingBackdrop != null) loadingBackdrop.pause(); if (loadingRider != null) loadingRider.pause(); super.onPause();}
    /**
     * Dismisses the cover so its audio, backdrop and rider are released before the activity goes.
     */
    @Override public void onDestroy(){dismissLoadingCover("destroy"); super.onDestroy();}

    private String t(String key) { return RealmStrings.get(this, key); }

    @Override public void onCreate(Bundle state) {
        // Clear loading markers left by an earlier run before the game view exists.
        new File(getFilesDir(), "doom-loading-ready").delete();
        new File(getFilesDir(), "doom-loading-progress").delete();
        // super.onCreate must come before showLoadingCover, because the cover is attached to the
        // content root.
        RealmStartup.event(this, "game_activity", null); super.onCreate(state); showLoadingCover();
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back opens the menu once, on release; both phases are consumed.
            if (event.getAction() == KeyEvent.ACTION_UP) onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first press opens the menu, and held-key repeats are swallowed.
            if (event.getRepeatCount() == 0) onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumed so the release never reaches the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The menu items map to indexes 0–3. Index 0 (return to game) only closes the dialog.
     */
    @Override public void onBackPressed() {
        new AlertDialog.Builder(this).setTitle(t("your_castle"))
            .setItems(new String[]{t("return_game"), t("save_game"), t("castles"), t("chat_title")}, (dialog, which) -> {
                // Saving runs on a worker thread, and the toast is posted back to the UI thread
                // for both outcomes.
                if (which == 1) new Thread(() -> {String msg; try { RealmNet.api(RealmGameActivity.this,"/v1/save",RealmNet.selected(RealmGameActivity.this)); msg = t("game_saved"); } catch (Exception e) { msg = t("save_failed"); } final String result = msg; runOnUiThread(() -> Toast.makeText(RealmGameActivity.this, result, Toast.LENGTH_LONG).show());}).start();
                // Reuses an existing account activity by clearing the activities above it.
                if (which == 2) startActivity(new Intent(this, RealmAccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                if (which == 3) openChat();
            }).show();
    }
}

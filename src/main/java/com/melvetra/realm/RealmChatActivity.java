/*
 * Chat screen with kingdom and alliance tabs, built in code. While resumed it reads new messages
 * from the server every 3 seconds on a single background thread and applies the results on the
 * main thread. A generation counter goes up on each tab switch, and reads or sends started under
 * an older value are dropped when they return. The cursor from each response is sent back as
 * "after", and a set of shown ids skips repeated messages. A send keeps the same request id for
 * the same text until it succeeds, so retries carry the same id. The channel, draft and pending
 * send survive recreation through saved state.
 */
package com.melvetra.realm;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealmChatActivity extends Activity {
    private static final int INK = 0xFF111B25;
    private static final int GOLD = 0xFFD8B878;
    private static final int WHITE = 0xFFEEE9DF;

    /**
     * Created on the main thread along with the activity, so the results posted to it run there.
     */
    private final Handler handler = new Handler();
    /**
     * A single thread runs reads and sends one at a time, in the order they were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private String channel = "kingdom";
    private String pendingBody = "";
    private String pendingId = "";
    /**
     * Zero asks for the channel from the start, and the first successful read also scrolls to the
     * bottom.
     */
    private long cursor = 0;
    /**
     * Bumped on each tab switch. Callbacks compare it with the value captured when their request
     * started.
     */
    private int generation = 0;
    private boolean resumed = false;
    /**
     * True while a read is in flight, so that only one read runs at a time.
     */
    private boolean busy = false;
    private boolean sending = false;
    /**
     * Ids already rendered. Cleared only when the channel changes.
     */
    private final HashSet<Long> shown = new HashSet<>();
    private final Runnable refresh = () -> poll();

    private ScrollView scroll;
    private LinearLayout messages;
    private EditText input;
    private TextView notice;
    private Button send;
    private Button kingdom;
    private Button alliance;

    private String t(String key) { return RealmStrings.get(this, key); }

    /**
     * Converts dp to pixels, rounding to nearest: 14 dp at density 2.75 gives 38.5 + 0.5 = 39.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private Button button(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextColor(INK);
        button.setBackgroundTintList(ColorStateList.valueOf(GOLD));
        return button;
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        getWindow().setStatusBarColor(INK);
        getWindow().setNavigationBarColor(INK);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(14), dp(14), dp(14), dp(10));
        root.setBackgroundColor(INK);
        setContentView(root);

        LinearLayout header = new LinearLayout(this);
        Button back = button("‹");
        header.addView(back, new LinearLayout.LayoutParams(dp(48), dp(48)));
        back.setOnClickListener(view -> finish());
        TextView title = new TextView(this);
        title.setText(t("chat_title"));
        title.setTextColor(GOLD);
        title.setTextSize(24);
        title.setTypeface(null, Typeface.BOLD);
        title.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(title, new LinearLayout.LayoutParams(-1, dp(48)));
        root.addView(header);

        LinearLayout tabs = new LinearLayout(this);
        kingdom = button(t("chat_kingdom"));
        alliance = button(t("chat_alliance"));
        tabs.addView(kingdom, new LinearLayout.LayoutParams(0, dp(48), 1));
        tabs.addView(alliance, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(tabs);
        kingdom.setOnClickListener(view -> select("kingdom"));
        alliance.setOnClickListener(view -> select("alliance"));

        notice = new TextView(this);
        notice.setTextColor(GOLD);
        notice.setTextSize(13);
        notice.setPadding(0, dp(8), 0, dp(8));
        root.addView(notice);

        scroll = new ScrollView(this);
        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messages);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

        LinearLayout composer = new LinearLayout(this);
        input = new EditText(this);
        input.setHint(t("chat_hint"));
        input.setTextColor(WHITE);
        input.setHintTextColor(0xFF9AABB8);
        input.setTextSize(16);
        input.setMaxLines(4);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        composer.addView(input, new LinearLayout.LayoutParams(0, -2, 1));
        send = button(t("chat_send"));
        composer.addView(send, new LinearLayout.LayoutParams(-2, dp(50)));
        root.addView(composer);
        send.setOnClickListener(view -> sendMessage());

        // Only the channel, draft and pending send are restored. The cursor stays 0, so the first
        // read reloads the channel.
        if (saved != null) {
            channel = saved.getString("channel", "kingdom");
            input.setText(saved.getString("draft", ""));
            pendingBody = saved.getString("pendingBody", "");
            pendingId = saved.getString("pendingId", "");
        }
        styleTabs();
    }

    private void styleTabs() {
        kingdom.setAlpha(channel.equals("kingdom") ? 1f : .55f);
        alliance.setAlpha(channel.equals("alliance") ? 1f : .55f);
    }

    private void select(String requested) {
        // Switching tabs is blocked while a send is in flight.
        if (sending || channel.equals(requested)) return;
        generation++;
        channel = requested;
        cursor = 0;
        shown.clear();
        messages.removeAllViews();
        notice.setText("");
        // Dropping the pending id means the next send on the new channel gets a fresh request id.
        pendingBody = "";
        pendingId = "";
        send.setEnabled(true);
        styleTabs();
        poll();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        poll();
    }

    @Override
    public void onPause() {
        resumed = false;
        // A read already in flight still finishes, but again() will not reschedule it because
        // resumed is now false.
        handler.removeCallbacks(refresh);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Interrupts running work. Results that are still posted check isFinishing before touching
        // the views.
        worker.shutdownNow();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel", channel);
        outState.putString("draft", input.getText().toString());
        outState.putString("pendingBody", pendingBody);
        outState.putString("pendingId", pendingId);
    }

    private void again() {
        handler.removeCallbacks(refresh);
        // Any earlier scheduled refresh is removed first, so at most one is queued.
        if (resumed && !isFinishing()) handler.postDelayed(refresh, 3000);
    }

    private void append(JSONObject item) throws Exception {
        long id = item.getLong("id");
        // A repeated id is skipped. For example, a message appended from the send response will
        // come back in the next read.
        if (!shown.add(id)) return;
        TextView row = new TextView(this);
        row.setText(item.getString("sender") + "  ·  " +
                DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(item.getLong("created"))) +
                "\n" + item.getString("body"));
        row.setTextColor(WHITE);
        row.setTextSize(16);
        row.setTextIsSelectable(true);
        row.setPadding(dp(12), dp(10), dp(12), dp(10));
        row.setBackgroundColor(item.optBoolean("mine") ? 0xFF263D43 : 0xFF1C2934);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                -1, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(8);
        messages.addView(row, params);
        // Keeps at most 200 rows by removing the oldest. Their ids stay in shown, so they are not
        // added again.
        if (messages.getChildCount() > 200) messages.removeViewAt(0);
    }

    private void poll() {
        if (!resumed || isFinishing()) return;
        // A read already running means this request is only rescheduled for 3 seconds later.
        if (busy) {
            again();
            return;
        }
        busy = true;
        // Channel, cursor and generation are captured now, because the user may switch tabs before
        // the response arrives.
        int requested = generation;
        String poolChannel = channel;
        long pollCursor = cursor;
        worker.execute(() -> {
            JSONObject body = null;
            Exception failure = null;
            try {
                body = RealmNet.api(this, "/v1/chat/read",
                        RealmNet.selected(this).put("channel", poolChannel).put("after", pollCursor));
            } catch (Exception error) {
                failure = error;
            }
            Exception finalFailure = failure;
            JSONObject finalBody = body;
            handler.post(() -> {
                busy = false;
                if (isFinishing()) return;
                // A response for an older tab is thrown away, and the next read is scheduled for
                // the current one.
                if (requested != generation) {
                    again();
                    return;
                }
                if (finalFailure != null) {
                    notice.setText(RealmStrings.error(this, finalFailure));
                    // A missing alliance disables sending. The next successful read turns it back
                    // on unless a send is running.
                    if (finalFailure instanceof RealmStrings.LocalizedError &&
                            ((RealmStrings.LocalizedError) finalFailure).key.equals("error_chat_no_alliance"))
                        send.setEnabled(false);
                    again();
                    return;
                }
                try {
                    // Measured before appending: the view follows new messages only if the user
                    // was within 60 dp of the bottom.
                    boolean atBottom = scroll.getScrollY() + scroll.getHeight() >= messages.getHeight() - dp(60);
                    JSONArray latest = finalBody.getJSONArray("messages");
                    for (int i = 0; i < latest.length(); i++) append(latest.getJSONObject(i));
                    // The server's cursor replaces the local one, so the next read asks only for
                    // later messages.
                    cursor = finalBody.getLong("cursor");
                    notice.setText(shown.isEmpty() ? t("chat_empty") : "");
                    send.setEnabled(!sending);
                    if (atBottom || pollCursor == 0) scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
                } catch (Exception error) {
                    notice.setText(t("connection_error"));
                }
                again();
            });
        });
    }

    private void sendMessage() {
        if (sending) return;
        String body = input.getText().toString().trim();
        if (body.isEmpty()) return;
        // The same text after a failure reuses its request id. New text, or a cleared id after
        // success, gets a new one.
        if (!body.equals(pendingBody) || pendingId.isEmpty()) {
            pendingBody = body;
            pendingId = UUID.randomUUID().toString();
        }
        String requestId = pendingId;
        String poolChannel = channel;
        int requested = generation;
        sending = true;
        send.setEnabled(false);
        notice.setText(t("chat_sending"));
        worker.execute(() -> {
            JSONObject response = null;
            Exception failure = null;
            try {
                response = RealmNet.api(this, "/v1/chat/send", RealmNet.selected(this)
                        .put("channel", poolChannel).put("message", body).put("request_id", requestId));
            } catch (Exception error) {
                failure = error;
            }
            Exception finalFailure = failure;
            JSONObject finalResponse = response;
            handler.post(() -> {
                // Cleared before the finishing check, so the flag never stays stuck.
                sending = false;
                if (isFinishing()) return;
                send.setEnabled(true);
                // The result of a send from another tab is not shown here.
                if (requested != generation) return;
                if (finalFailure != null) {
                    notice.setText(RealmStrings.error(this, finalFailure));
                    return;
                }
                try {
                    append(finalResponse.getJSONObject("message"));
                    // The input is cleared only if the user has not typed something else since
                    // sending.
                    if (input.getText().toString().trim().equals(body)) input.setText("");
                    pendingId = "";
                    pendingBody = "";
                    notice.setText("");
                    scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
                    // Reads right away to pick up messages that arrived around the send.
                    poll();
                } catch (Exception error) {
                    notice.setText(t("connection_error"));
                }
            });
        });
    }
}

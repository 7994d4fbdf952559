/*
 * Connects an in-app chat screen, reached only through reflection, to the app's own chat API.
 * Activity lifecycle callbacks notice when that screen is shown and start a 250 ms main-thread
 * tick. Each tick rebinds the screen's input controls and, at most every 3 seconds, reads new
 * kingdom (type 0) or alliance (type 1) messages on a single worker thread. Fetched JSON records
 * are kept per channel and rebuilt into the screen's own message objects. Sends follow the same
 * worker-then-main-thread path, and a generation counter bumped on each resume, pause and destroy
 * drops results from an earlier visit.
 */
package com.melvetra.realm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RealmOriginalChat implements Application.ActivityLifecycleCallbacks {
    private static final String SDK = "com.dalrolio.chatservice.";
    private static RealmOriginalChat instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Index 0 is the kingdom channel and index 1 the alliance channel, as in every per-channel
     * array here. Keys are message ids, so iteration runs from the lowest id and a repeated id
     * replaces the earlier record.
     */
    private final TreeMap<Long, JSONObject>[] records = new TreeMap[] {new TreeMap(), new TreeMap()};
    /**
     * Text of the last unconfirmed send per channel. It pairs with pendingId so that resending the
     * same text reuses the same request_id. Both are emptied once a send succeeds.
     */
    private final String[] pendingBody = new String[] {"", ""};
    private final String[] pendingId = new String[] {"", ""};
    /**
     * Per-channel read position sent as "after" and replaced by the "cursor" the server returns; 0
     * reads from the start.
     */
    private final long[] cursor = new long[] {0, 0};
    /**
     * String form of the records last pushed to the screen, compared in render to skip rebuilding
     * unchanged content.
     */
    private final String[] rendered = new String[] {"", ""};
    private Application app;
    private Activity screen;
    /**
     * Keeps at most one read in flight at a time.
     */
    private boolean busy;
    private boolean sending;
    /**
     * Async callbacks capture this value and return early if it has moved on, so replies meant for
     * a paused or replaced screen are ignored.
     */
    private int generation;
    private int shownType = -1;
    private long nextPoll;
    /**
     * Channel object last rendered into; null forces the next render to rebuild and scroll to the
     * end.
     */
    private Object renderedChannel;
    private String allianceId = "";
    private String selfUid = "";
    private String castle = "";
    private String lastError = "";

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop once the screen is gone; onActivityResumed
            // starts it again.
            if (screen == null || screen.isFinishing() || screen.isDestroyed()) return;
            try {
                bind();
                int type = channelType();
                if (type >= 0 && type <= 1) {
                    // Switching tabs makes the new tab poll at once and forces a full re-render of
                    // it.
                    if (type != shownType) {
                        shownType = type;
                        nextPoll = 0;
                        renderedChannel = null;
                    }
                    // nextPoll is pushed 3000 ms ahead each time a read completes for the current
                    // generation.
                    if (!busy && SystemClock.elapsedRealtime() >= nextPoll) poll(type);
                }
            } catch (Exception e) {
                // Reflection or cast failures are logged and the loop keeps rescheduling itself.
                Log.e("RealmOriginalChat", "Chat adapter", e);
            }
            main.postDelayed(this, 250);
        }

    };

    /**
     * Only the first call creates the shared instance and registers it; later calls do nothing.
     */
    public static void install(Application application) {
        if (instance != null) return;
        instance = new RealmOriginalChat();
        instance.app = application;
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static void open(Activity activity) {
        try {
            // Any failure, such as the class or method not being found, falls back to
            // RealmChatActivity.
            invoke(type("controller.ServiceInterface"), "showChatActivity", activity, 0, false);
        } catch (Exception e) {
            Log.e("RealmOriginalChat", "Cannot open original chat", e);
            activity.startActivity(new Intent(activity, RealmChatActivity.class));
        }
    }

    private static Class<?> type(String name) throws Exception {
        return Class.forName(SDK + name);
    }

    /**
     * Searches declared fields from the runtime class up through its superclasses, so private and
     * inherited fields are found. Passing a Class reads a static field.
     */
    private static Object get(Object object, String name) throws Exception {
        Class<?> owner = object instanceof Class ? (Class<?>) object : object.getClass();
        while (owner != null) {
            try {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object instanceof Class ? null : object);
            } catch (NoSuchFieldException e) {
                owner = owner.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Uses the same lookup as get but assigns instead. Field.set unboxes Integer or Boolean values
     * into primitive fields.
     */
    private static void set(Object object, String name, Object value) throws Exception {
        Class<?> owner = object instanceof Class ? (Class<?>) object : object.getClass();
        while (owner != null) {
            try {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                field.set(object instanceof Class ? null : object, value);
                return;
            } catch (NoSuchFieldException e) {
                owner = owner.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Takes the first public method with the given name and argument count whose parameters accept
     * the arguments. int, boolean and long parameters are treated as their boxed types, and a null
     * argument matches any parameter. With overloads of equal arity, the order getMethods returns
     * decides which one runs.
     */
    private static Object invoke(Object object, String name, Object... args) throws Exception {
        Class<?> owner = object instanceof Class ? (Class<?>) object : object.getClass();
        for (Method method : owner.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterTypes().length != args.length) continue;
            Class<?>[] parameters = method.getParameterTypes();
            boolean match = true;
            for (int i = 0; i < parameters.length; i++) {
                Class<?> wanted = parameters[i];
                if (wanted == int.class) wanted = Integer.class;
                if (wanted == boolean.class) wanted = Boolean.class;
                if (wanted == long.class) wanted = Long.class;
                if (args[i] != null && !wanted.isInstance(args[i])) match = false;
            }
            if (match) return method.invoke(object instanceof Class ? null : object, args);
        }
        throw new NoSuchMethodException(owner.getName() + "." + name);
    }

    private static Object singleton(String className) throws Exception {
        return invoke(type(className), "getInstance");
    }

    private static int channelType() throws Exception {
        return (Integer) invoke(type("controller.ChatServiceController"), "getCurrentChannelType");
    }

    private static Object fragment() throws Exception {
        return invoke(type("controller.ChatServiceController"), "getChatFragment");
    }

    private static boolean isChat(Activity activity) {
        return activity.getClass().getName().equals(SDK + "view.ChatActivity");
    }

    /**
     * Runs on every tick, so the length filter and all three listeners are set again on whatever
     * reply field the current fragment holds. Each setter replaces the previous listener, so only
     * one of each stays attached.
     */
    private void bind() throws Exception {
        Object fragment = fragment();
        if (fragment == null) return;
        EditText input = (EditText) get(fragment, "replyField");
        View button = (View) get(fragment, "addReply");
        if (input == null || button == null) return;
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
        int type = channelType();
        // The alliance input stays disabled until a read has reported a non-empty alliance_id. For
        // example, type 1 with allianceId "" gives enabled false.
        boolean enabled = type == 0 || (type == 1 && !allianceId.isEmpty());
        input.setEnabled(enabled);
        button.setEnabled(enabled && !sending);
        if (enabled) input.setHint((String) invoke(type("model.LanguageManager"), "getLangByKey", "105311"));
        button.setOnClickListener(v -> send(input));
        input.setOnEditorActionListener((v, actionId, event) -> {
            // 4 is EditorInfo.IME_ACTION_SEND.
            if (actionId == 4) {
                send(input);
                return true;
            }
            return false;
        });
        input.setOnKeyListener((v, keyCode, event) -> {
            // 66 is KEYCODE_ENTER, and Shift+Enter is left to the field. Enter is consumed on both
            // down and up, but only the up event (action 1) sends, so one press sends once.
            if (keyCode != 66 || event.isShiftPressed()) return false;
            if (event.getAction() == 1) send(input);
            return true;
        });
    }

    /**
     * A toast appears only when the text differs from the last one shown. A failure repeating on
     * every poll therefore gives one toast until a success or a resume resets lastError.
     */
    private void error(Exception e) {
        String message = RealmStrings.error(app, e);
        if (screen != null && !message.equals(lastError)) {
            Toast.makeText(screen, message, Toast.LENGTH_LONG).show();
            lastError = message;
        }
    }

    private void poll(int type) throws Exception {
        busy = true;
        // Captured so a result arriving after the screen paused or resumed again is dropped.
        int run = generation;
        long from = cursor[type];
        JSONObject request = RealmNet.selected(app).put("channel", type == 0 ? "kingdom" : "alliance").put("after", from);
        worker.execute(() -> {
            JSONObject result = null;
            Exception failure = null;
            try {
                result = RealmNet.api(app, "/v1/chat/read", request);
            } catch (Exception e) {
                failure = e;
            }
            Exception finalError = failure;
            JSONObject finalResult = result;
            main.post(() -> {
                // busy is cleared before the generation check, so a stale reply cannot block later
                // polls.
                busy = false;
                if (run != generation) return;
                nextPoll = SystemClock.elapsedRealtime() + 3000;
                if (finalError != null) {
                    // A no-alliance error wipes the local alliance state and the screen's alliance
                    // list instead of showing a toast.
                    if (finalError instanceof RealmStrings.LocalizedError && ((RealmStrings.LocalizedError) finalError).key.equals("error_chat_no_alliance")) {
                        records[1].clear();
                        cursor[1] = 0;
                        rendered[1] = "";
                        allianceId = "";
                        clearAlliance();
                    } else {
                        error(finalError);
                    }
                    return;
                }
                try {
                    selfUid = finalResult.getString("self_uid");
                    String currentAlliance = finalResult.optString("alliance_id");
                    // Any change clears the alliance channel before messages are merged. This
                    // includes the first read, where allianceId is still "" and the reply carries
                    // an id.
                    if (!currentAlliance.equals(allianceId)) {
                        clearAlliance();
                        allianceId = currentAlliance;
                        records[1].clear();
                        cursor[1] = 0;
                        rendered[1] = "";
                        // İttifak değişti: eski imleçle okunan yanıtı atla,
                        // ittifak kanalını hemen baştan yokla.
                        if (type == 1 && from > 0) {
                            nextPoll = 0;
                            return;
                        }
                    }
                    JSONArray messages = finalResult.getJSONArray("messages");
                    // Merging by id makes overlapping reads replace records instead of duplicating
                    // them. The cap that follows drops the lowest ids: with 205 held, the 5 oldest
                    // go and the newest 200 stay.
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject item = messages.getJSONObject(i);
                        records[type].put(item.getLong("id"), item);
                    }
                    while (records[type].size() > 200) records[type].pollFirstEntry();
                    cursor[type] = finalResult.getLong("cursor");
                    lastError = "";
                    render(type);
                } catch (Exception e) {
                    Log.e("RealmOriginalChat", "Read/render", e);
                    error(e);
                }
            });
        });
    }

    /**
     * Empties the screen's own alliance message list and redraws it. Failures only log a warning,
     * so the poll path continues.
     */
    private void clearAlliance() {
        try {
            Object alliance = get(singleton("model.ChannelManager"), "allianceChannel");
            if (alliance == null) return;
            ((List<?>) get(alliance, "msgList")).clear();
            invoke(alliance, "refreshRenderData");
            Object fragment = fragment();
            if (fragment != null) invoke(fragment, "notifyDataSetChanged", 1, (String) get(alliance, "channelID"), false);
        } catch (Exception e) {
            Log.w("RealmOriginalChat", "Clear alliance", e);
        }
    }

    private void send(EditText input) {
        if (sending || screen == null) return;
        try {
            int type = channelType();
            if (type < 0 || type > 1) return;
            String text = input.getText().toString().trim();
            if (text.isEmpty()) return;
            // A new request id is made only for new text or after a success. Retrying "hi" twice
            // after failures therefore sends one request_id both times.
            if (!text.equals(pendingBody[type]) || pendingId[type].isEmpty()) {
                pendingBody[type] = text;
                pendingId[type] = UUID.randomUUID().toString();
            }
            JSONObject request = RealmNet.selected(app).put("channel", type == 0 ? "kingdom" : "alliance").put("message", text).put("request_id", pendingId[type]);
            int run = generation;
            // While this is true, bind keeps the send button disabled and further sends return
            // early.
            sending = true;
            worker.execute(() -> {
                JSONObject result = null;
                Exception failure = null;
                try {
                    result = RealmNet.api(app, "/v1/chat/send", request);
                } catch (Exception e) {
                    failure = e;
                }
                Exception finalError = failure;
                JSONObject finalResult = result;
                main.post(() -> {
                    sending = false;
                    if (run != generation) return;
                    if (finalError != null) {
                        error(finalError);
                        return;
                    }
                    try {
                        JSONObject message = finalResult.getJSONObject("message");
                        records[type].put(message.getLong("id"), message);
                        pendingId[type] = "";
                        pendingBody[type] = "";
                        // The field is cleared only if the user is still on that channel and has
                        // not edited the text since sending.
                        if (screen != null && channelType() == type && input.getText().toString().trim().equals(text)) input.setText("");
                        lastError = "";
                        render(type, true);
                        // Polls right away so messages from others sent around the same time
                        // appear.
                        nextPoll = 0;
                    } catch (Exception e) {
                        Log.e("RealmOriginalChat", "Send/render", e);
                        error(e);
                    }
                });
            });
        } catch (Exception e) {
            error(e);
        }
    }

    private void render(int type) throws Exception {
        render(type, false);
    }

    /**
     * Rebuilds the whole channel from the records on each change rather than appending. Every
     * record becomes a reflected message item, and the channel's list is replaced and refreshed.
     */
    private void render(int type, boolean selfMessage) throws Exception {
        if (screen == null) return;
        Object channel = invoke(singleton("model.ChannelManager"), type == 0 ? "getCountryChannel" : "getAllianceChannel");
        if (channel == null) return;
        String signature = records[type].values().toString();
        // Skips the rebuild when the same channel already shows identical records, as after a poll
        // that brought nothing new.
        if (channel == renderedChannel && signature.equals(rendered[type])) return;
        Object fragment = fragment();
        // Scrolls to the end when sending, when the channel object changed, or when the user is
        // within two rows of the end. For example, a 50-row list with the last visible row at
        // index 48 follows.
        boolean follow = selfMessage || renderedChannel != channel;
        ListView list = null;
        if (fragment != null && channelType() == type) {
            Object visible = invoke(fragment, "getCurrentChannel");
            if (visible != null) {
                list = (ListView) get(visible, "messagesListView");
                if (list != null && list.getLastVisiblePosition() >= list.getCount() - 2) follow = true;
            }
        }
        Object users = singleton("model.UserManager");
        List<Object> messages = new ArrayList<>();
        for (JSONObject item : records[type].values()) {
            String uid = item.getString("sender_uid");
            // Records with an empty sender are left out.
            if (uid.isEmpty()) continue;
            Object user = invoke(users, "getUser", uid);
            // Unknown senders get a placeholder user so the item has a user entry; the sender name
            // is rewritten from the record on every render.
            if (user == null) {
                user = type("model.UserInfo").newInstance();
                set(user, "uid", uid);
                set(user, "serverId", 1);
                set(user, "headPic", "g044");
                set(user, "headPicVer", 0);
            }
            set(user, "userName", item.getString("sender"));
            invoke(users, "addUser", user);
            Object message = type("model.MsgItem").newInstance();
            set(message, "uid", uid);
            set(message, "name", item.getString("sender"));
            set(message, "msg", item.getString("body"));
            set(message, "originalMsg", item.getString("body"));
            set(message, "channelType", type);
            set(message, "post", 0);
            set(message, "createTime", (int) (item.getLong("created") / 1000));
            set(message, "sequenceId", (int) item.getLong("id"));
            set(message, "sendState", 2);
            set(message, "isSelfMsg", item.optBoolean("mine"));
            set(message, "localUuid", "realm-" + item.getLong("id"));
            set(message, "chatChannel", channel);
            messages.add(message);
        }
        List<Object> list_ = (List<Object>) get(channel, "msgList");
        list_.clear();
        list_.addAll(messages);
        ((List<?>) get(channel, "sendingMsgList")).clear();
        set(channel, "noMoreDataFlag", true);
        set(channel, "initLoaded", true);
        invoke(channel, "getTimeNeedShowMsgIndex");
        invoke(channel, "refreshRenderData");
        if (fragment != null) invoke(fragment, "notifyDataSetChanged", type, (String) get(channel, "channelID"), true);
        if (follow && list != null) {
            final ListView finalList = list;
            // Posted so the selection happens after the list has taken the new data.
            list.post(() -> finalList.setSelection(finalList.getCount() - 1));
        }
        if (!messages.isEmpty()) invoke(singleton("controller.ChatServiceController"), "postLatestChatMessage", messages.get(messages.size() - 1));
        // Stored only after a complete rebuild, so a failure part way through is retried on the
        // next poll.
        rendered[type] = signature;
        renderedChannel = channel;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the reflected chat screen is tracked; every other activity is ignored.
        if (!isChat(activity)) return;
        screen = activity;
        generation++;
        shownType = -1;
        renderedChannel = null;
        nextPoll = 0;
        lastError = "";
        String activeCastle = RealmNet.prefs(activity).getString("castle", "");
        // A different stored castle value discards all records, cursors and pending sends kept for
        // the previous one.
        if (!castle.equals(activeCastle)) {
            castle = activeCastle;
            allianceId = "";
            selfUid = "";
            for (int i = 0; i < 2; i++) {
                records[i].clear();
                cursor[i] = 0;
                rendered[i] = "";
                pendingId[i] = "";
                pendingBody[i] = "";
            }
        }
        // Removing first keeps a single tick loop even if resume fires twice.
        main.removeCallbacks(tick);
        main.post(tick);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the tracked screen stops the loop; bumping generation discards replies still in
        // flight.
        if (screen != activity) return;
        screen = null;
        generation++;
        main.removeCallbacks(tick);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (screen != activity) return;
        screen = null;
        generation++;
        main.removeCallbacks(tick);
    }

    @Override public void onActivityCreated(Activity activity, Bundle state) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
}

/*
 * Keeps one websocket to the chat server and converts in both directions between the model's send
 * calls and the server's pushes. connect opens a socket whose Listener logs in and flushes queued
 * commands on open. The Listener also posts each incoming text to the main thread, where
 * onServerMessage dispatches it by cmd. On close or failure it hands over to lost, which drops the
 * socket and schedules a reconnect to the next address. Every send method builds a params object
 * and goes through sendCommand, which queues the command while the link is down. The room and
 * group maps, filled from login, random-room and group replies, let channelOfRoom map a server
 * room id back to a chat channel; the socket, open flag, outbox and maps are guarded by this
 * instance's monitor.
 */
package com.dalrolio.chatservice.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.listener.GroupWrapper;
import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.chatservice.util.MessageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The connection to the chat server (a websocket at the address the global config gives). Both
 * ways go JSON objects: the app sends {"cmd", "params"}, the server answers and pushes {"cmd",
 * "data"}. After "login" the server names the player's rooms (country, alliance, battle) and
 * groups and sends their history; "room.send" and "user.send" messages come back to every member
 * as "room.msg" and "user.msg"; groups are created, joined, renamed and left with "group.*";
 * "room.delete" and "user.delete" forget a conversation; "random.room" finds a global or local
 * room. Commands wait in order in the outbox until the connection is up. What comes in is handed
 * to the chat model on the main thread.
 */
public class WebSocketManager {
    private static final String TAG = "WebSocketManager";
    /** The game's id at the chat services (chat server, config, logs). */
    private static final String APP_ID = "100001";
    /**
     * Pause before a reconnect, in milliseconds; lost posts connect this much later on the main
     * handler.
     */
    private static final long RECONNECT_MILLIS = 3000;
    private static final WebSocketManager instance = new WebSocketManager();

    /** The random rooms found (room id, and the kind the server gave: "global" or "local"). */
    public static String globalRandomRoomId;
    public static String globalRandomGroup;
    public static String localRandomRoomId;
    public static String localRandomGroup;

    /**
     * Commands queued by sendCommand while no connection is open, in call order. onOpen sends them
     * right after the login command and then clears the list, so on a new socket login goes first.
     */
    private final List<JSONObject> outbox = new ArrayList<>();
    /**
     * Server messages and reconnect attempts are posted here, so they run on the main looper
     * rather than on the thread that delivers socket callbacks.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    /** The player's rooms by channel type (0 country, 1 alliance, 7 battle), and the groups' channel types by id. */
    private final Map<Integer, String> rooms = new HashMap<>();
    private final Map<String, Integer> groupTypes = new HashMap<>();
    /**
     * Set by connect and cleared by lost. It is non-null from the connect request on, before
     * onOpen, so open is the flag that says commands can go out.
     */
    private WebSocket socket;
    private boolean open;
    /**
     * Grows by one on each lost connection; connect uses it modulo the address count to pick the
     * address.
     */
    private int urlIndex;

    public static String getAppId() {
        return APP_ID;
    }

    public static WebSocketManager getInstance() {
        return instance;
    }

    /** Whether the chat server carries this channel's messages (groups go through the group path). */
    public static boolean isSendFromWebSocket(int channelType) {
        // Only types 0, 1, 2, 7, 11, 12 and 13 give true; for example type 3, the default group
        // type in this class, gives false.
        return channelType == 0 || channelType == 1 || channelType == 2 || channelType == 7
                || channelType == 11 || channelType == 12 || channelType == 13;
    }

    /** Connects to the first chat server address (the next one after a failure); a connection already up stays. */
    public synchronized void connect() {
        List<String> urls = WebSocketUrlManager.getUrls();
        // Returns while a socket exists, including one still connecting, or when no address is
        // listed; in this class a retry is scheduled only from lost.
        if (socket != null || urls.isEmpty()) return;
        // The modulo keeps the index in range however many failures have piled up: with three
        // addresses and urlIndex 4, the address at index 1 is used.
        String url = urls.get(urlIndex % urls.size());
        SDKLog.d(TAG, "connect " + url);
        // The socket is stored before it opens, so a second connect during the handshake returns
        // early instead of opening another.
        socket = client.newWebSocket(new Request.Builder().url(url).build(), new Listener());
    }

    public synchronized boolean isConnected() {
        return open;
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Holding the manager's lock here means no sendCommand can put a command on the socket
            // before login goes out, or add to the outbox after the flush.
            synchronized (WebSocketManager.this) {
                open = true;
                // user is null while the current uid is empty; login then carries an empty name
                // and alliance.
                UserInfo user = UserManager.getInstance().getCurrentUser();
                try {
                    webSocket.send(new JSONObject().put("cmd", "login").put("params", new JSONObject()
                            .put("appId", APP_ID).put("uid", UserManager.getInstance().getCurrentUserId())
                            .put("name", user != null ? user.userName : "")
                            .put("allianceId", user != null ? user.allianceId : "")
                            .put("lang", ConfigManager.getInstance().gameLang)).toString());
                } catch (JSONException e) {
                    SDKLog.e(TAG, "login", e);
                }
                for (JSONObject command : outbox) webSocket.send(command.toString());
                outbox.clear();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            // Each message is parsed and handled on the main thread. Any exception is caught and
            // logged per message, so one bad message does not stop later ones.
            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onServerMessage(new JSONObject(text));
                    } catch (Exception e) {
                        SDKLog.e(TAG, "onMessage " + text, e);
                    }
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            // A normal close and a failure both go through lost, so either one leads to a
            // reconnect.
            lost(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            SDKLog.e(TAG, "connection failed", t);
            lost(webSocket);
        }
    }

    /** The connection is gone: the next address is tried after a pause. */
    private synchronized void lost(WebSocket webSocket) {
        // Callbacks from a socket that has already been replaced are ignored, so a late close
        // cannot clear the current connection or schedule a second reconnect.
        if (socket != webSocket) return;
        socket = null;
        open = false;
        // Moving on to the next address keeps a failing server from being retried straight away
        // while another is listed.
        urlIndex++;
        // connect itself returns early if a socket was opened in the meantime.
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, RECONNECT_MILLIS);
    }

    /** Sends the command now, or keeps it until the connection is up. */
    public synchronized void sendCommand(String cmd, JSONObject params) throws JSONException {
        SDKLog.d(TAG, "sendCommand " + cmd);
        JSONObject command = new JSONObject().put("cmd", cmd).put("params", params);
        // Both checks are needed: socket alone is set during the handshake, and sending then would
        // put the command ahead of login.
        if (open && socket != null) {
            socket.send(command.toString());
        } else {
            // The queue has no size limit and survives reconnects, since lost leaves it untouched,
            // until the next onOpen drains it.
            outbox.add(command);
        }
    }

    /** The commands not yet sent, oldest first. */
    public synchronized List<JSONObject> getOutbox() {
        // A copy, so callers can iterate without holding the lock and do not see later changes.
        return new ArrayList<>(outbox);
    }

    /**
     * On a JSON error the command is logged and is neither sent nor queued.
     */
    private void send(String cmd, JSONObject params) {
        try {
            sendCommand(cmd, params);
        } catch (JSONException e) {
            SDKLog.e(TAG, cmd, e);
        }
    }

    /**
     * The shared body of every chat message. Null media becomes an empty string, and sendTime is
     * the value onError later matches to find a refused copy.
     */
    private static JSONObject message(String text, int sendLocalTime, int post, String media) throws JSONException {
        return new JSONObject().put("msg", text).put("sendTime", sendLocalTime).put("post", post)
                .put("media", media == null ? "" : media);
    }

    /** A one-to-one message from the game: to the user chatId, with the game's content id. */
    public void singleChatSendMessageToUser(String chatId, String message, String chatContentId) {
        try {
            // The game passes no send time, so the current time in seconds is stamped here.
            send("user.send", message(message, TimeManager.getInstance().getCurrentTime(), 0, null)
                    .put("toUid", chatId).put("contentId", chatContentId));
        } catch (JSONException e) {
            SDKLog.e(TAG, "singleChatSendMessageToUser", e);
        }
    }

    public void sendRoomMsg(String text, int sendLocalTime, ChatChannel channel, int post, String media) {
        roomGroupSendMsg(MessageUtils.getMessageRoomId(channel), text, post, media, sendLocalTime);
    }

    /** atJson: the mentions, a JSON array of {uid, atNameText, startPos}. */
    public void sendRoomMsgWithAt(String text, int sendLocalTime, ChatChannel channel, int post, String media, String atJson) {
        try {
            // atJson must parse as a JSON array; if it does not, the exception is caught below and
            // the message is not sent at all.
            send("room.send", message(text, sendLocalTime, post, media).put("roomId", MessageUtils.getMessageRoomId(channel))
                    .put("at", new JSONArray(atJson)));
        } catch (JSONException e) {
            SDKLog.e(TAG, "sendRoomMsgWithAt", e);
        }
    }

    /** status: 0 plain, 1 moderator, 2 drifting bottle, 3 nearby chat. */
    public void sendUserMsg(String uid, int sendLocalTime, String text, int status, int post) {
        sendUserMsg(uid, sendLocalTime, text, status, post, null);
    }

    public void sendUserMsg(String uid, int sendLocalTime, String text, int status, int post, String media) {
        try {
            send("user.send", message(text, sendLocalTime, post, media).put("toUid", uid).put("status", status));
        } catch (JSONException e) {
            SDKLog.e(TAG, "sendUserMsg", e);
        }
    }

    public void roomGroupSendMsg(String roomId, String text, int post, String media, int sendLocalTime) {
        try {
            send("room.send", message(text, sendLocalTime, post, media).put("roomId", roomId));
        } catch (JSONException e) {
            SDKLog.e(TAG, "roomGroupSendMsg", e);
        }
    }

    /** A voice message's media as the chat server carries it: {"url", "md5", "duration"}. */
    public static String voiceMedia(String url, String md5, int duration) {
        try {
            return new JSONObject().put("url", url).put("md5", md5).put("duration", duration).toString();
        } catch (JSONException e) {
            // On failure the media is empty, which item() later reads back as an empty voice
            // object.
            return "";
        }
    }

    /** The server's room of a channel type (0 country, 1 alliance, 7 battle, 12 global, 13 local), or null. */
    public synchronized String getRoomId(int channelType) {
        // Random rooms live in the static fields set by onRandomRoom, not in the rooms map that
        // login rebuilds.
        if (channelType == 12) return globalRandomRoomId;
        if (channelType == 13) return localRandomRoomId;
        return rooms.get(channelType);
    }

    /** The room a country message also reaches: the battle room while there is one. */
    public String getExtraRoomId(int channelType) {
        // Only country (0) and battle (7) get an extra room. Example: type 0 with battle room "b1"
        // gives "b1", while type 1 gives "".
        String battle = channelType == 0 || channelType == 7 ? getRoomId(7) : null;
        return battle == null ? "" : battle;
    }

    /** Asks for a random room: the global one with an empty language, else the local room of the language. */
    public void getRandomChatRoomId(String lang) {
        try {
            // Null is sent as an empty language. The answer comes back as a random.room push,
            // which onRandomRoom handles.
            send("random.room", new JSONObject().put("lang", lang == null ? "" : lang));
        } catch (JSONException e) {
            SDKLog.e(TAG, "getRandomChatRoomId", e);
        }
    }

    /** A group of the users (uids joined with ","), created from a list (1) or from a room (3). */
    public void roomGroupCreate(String name, String uids, int type) {
        try {
            // The group's own type is sent as 3; the type argument goes out as createScenes.
            send("group.create", new JSONObject().put("name", name).put("uids", uids).put("type", 3).put("createScenes", type));
        } catch (JSONException e) {
            SDKLog.e(TAG, "roomGroupCreate", e);
        }
    }

    public void roomGroupModifyName(String roomId, String name) {
        group("group.rename", roomId, "name", name);
    }

    public void roomGroupInvite(String roomId, String uids) {
        group("group.invite", roomId, "uids", uids);
    }

    public void roomGroupQuit(String roomId) {
        // Quitting sends the player's own uid; onGroup tells a quit from a kick by comparing the
        // echoed uid with the player's.
        group("group.quit", roomId, "uid", UserManager.getInstance().getCurrentUserId());
    }

    /**
     * Shared body of rename, invite and quit: the group id plus one field.
     */
    private void group(String cmd, String groupId, String key, String value) {
        try {
            send(cmd, new JSONObject().put("groupId", groupId).put(key, value));
        } catch (JSONException e) {
            SDKLog.e(TAG, cmd, e);
        }
    }

    /** Forgets the one-to-one history with uid (kind: 1 plain, 2 moderator, 3 drifting bottle, 4 nearby). */
    public void deleteUserMessage(String uid, int kind) {
        try {
            send("user.delete", new JSONObject().put("uid", uid).put("kind", kind));
        } catch (JSONException e) {
            SDKLog.e(TAG, "deleteUserMessage", e);
        }
    }

    public void deleteRoomMessage(String roomId) {
        try {
            send("room.delete", new JSONObject().put("roomId", roomId));
        } catch (JSONException e) {
            SDKLog.e(TAG, "deleteRoomMessage", e);
        }
    }

    // ----------------------- what the server sends (main thread) ----------------------- //

    private void onServerMessage(JSONObject json) throws JSONException {
        // A missing cmd reads as an empty string, so the startsWith test below cannot throw; a
        // message without a data object is dropped.
        String cmd = json.optString("cmd");
        JSONObject data = json.optJSONObject("data");
        if (data == null) return;
        if ("login".equals(cmd)) {
            onLogin(data);
        } else if ("room.history".equals(cmd) || "room.msg".equals(cmd)) {
            // History and live room messages both go through receive, and only room.msg counts as
            // live. A missing roomId throws, and onMessage logs it.
            receive(channelOfRoom(data.getString("roomId")), data.optJSONArray("msgs"), "room.msg".equals(cmd));
        } else if ("user.msg".equals(cmd) || "user.history".equals(cmd)) {
            receiveUserMessages(data.optJSONArray("msgs"), "user.msg".equals(cmd));
        } else if ("random.room".equals(cmd)) {
            onRandomRoom(data);
        } else if (cmd.startsWith("group.")) {
            // Any group.* command runs group() on its data, so the channel is updated even for
            // commands with no branch in onGroup.
            onGroup(cmd, data);
        } else if ("error".equals(cmd)) {
            onError(data);
        }
    }

    private void onLogin(JSONObject data) throws JSONException {
        JSONObject names = data.optJSONObject("rooms");
        synchronized (this) {
            // Rooms are rebuilt on each login, so a room the player no longer has stops mapping to
            // its channel type; empty or missing names are skipped.
            rooms.clear();
            int[] types = {0, 1, 7};
            String[] keys = {"country", "alliance", "battle"};
            for (int i = 0; names != null && i < types.length; i++) {
                if (!TextUtils.isEmpty(names.optString(keys[i]))) rooms.put(types[i], names.getString(keys[i]));
            }
        }
        JSONArray groups = data.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            group(groups.getJSONObject(i));
        }
    }

    private ChatChannel group(JSONObject group) throws JSONException {
        String groupId = group.getString("groupId");
        // A missing type counts as 3, the same default channelOfRoom uses for an unknown room.
        int type = group.optInt("type", 3);
        synchronized (this) {
            groupTypes.put(groupId, type);
        }
        ChatChannel channel = ChannelManager.getInstance().getChannel(type, groupId);
        // A missing name or createScenes keeps the channel's current value, so a partial push such
        // as a rename leaves the other fields as they are.
        channel.nameText = group.optString("name", channel.nameText);
        channel.createScenes = group.optInt("createScenes", channel.createScenes);
        JSONArray members = group.optJSONArray("members");
        if (members != null) {
            // A members array replaces the list as a whole; without one, the old list stays.
            channel.memberUidArray.clear();
            for (int i = 0; i < members.length(); i++) channel.memberUidArray.add(members.getString(i));
        }
        return channel;
    }

    private void onGroup(String cmd, JSONObject data) throws JSONException {
        String groupId = data.getString("groupId");
        ChatChannel channel = group(data);
        GroupWrapper groups = GroupWrapper.getInstance();
        if ("group.create".equals(cmd)) {
            groups.onGroupCreate(groupId, channel.channelType, data.optString("creator"));
        } else if ("group.invite".equals(cmd)) {
            groups.onGroupInvite(groupId, data.optString("uids"));
        } else if ("group.rename".equals(cmd)) {
            groups.onGroupRename(groupId, channel.nameText);
        } else if ("group.quit".equals(cmd)) {
            // When the echoed uid is the player's, the channel is deleted locally; any other uid
            // is passed on as a kick.
            if (UserManager.getInstance().getCurrentUserId().equals(data.optString("uid"))) {
                ChannelManager.getInstance().deleteChannel(channel);
                groups.onGroupQuit(groupId);
            } else {
                groups.onGroupKick(groupId, data.optString("uid"));
            }
        }
    }

    private void onRandomRoom(JSONObject data) throws JSONException {
        String roomId = data.getString("roomId");
        String group = data.optString("group");
        synchronized (this) {
            // Any other group value, an empty one included, is stored as the local room.
            if ("global".equals(group)) {
                globalRandomRoomId = roomId;
                globalRandomGroup = group;
            } else {
                localRandomRoomId = roomId;
                localRandomGroup = group;
            }
        }
        // Messages that come with the room are history, not live.
        receive(channelOfRoom(roomId), data.optJSONArray("msgs"), false);
    }

    /** A message the server refused: the player's copy is marked failed, with the server's reason. */
    private void onError(JSONObject data) {
        // A missing sendTime reads as 0, which then matches only items whose sendLocalTime is 0.
        int sendTime = data.optInt("sendTime");
        String roomId = data.optString("roomId", null);
        // Without a roomId the refusal belongs to a one-to-one message, and the channel is found
        // as type 2 under toUid.
        ChatChannel channel = roomId != null ? channelOfRoom(roomId)
                : ChannelManager.getInstance().getChannel(2, data.optString("toUid"));
        for (MsgItem item : channel.sendingMsgList) {
            // Matching is by send time in whole seconds, so two messages sent within the same
            // second in one channel are both marked.
            if (item.sendLocalTime == sendTime) {
                item.sendState = 1;
                item.sendErrorCode = data.optString("code");
                DBManager.getInstance().updateMessage(item, channel.getChatTable());
            }
        }
        // The channel is refreshed and announced even when no item matched.
        channel.refreshRenderData();
        MessageWrapper.getInstance().onReceive(channel);
    }

    private synchronized ChatChannel channelOfRoom(String roomId) {
        // Lookup order: the player's fixed rooms, then the two random rooms, then known groups;
        // anything else is treated as channel type 3.
        for (Map.Entry<Integer, String> room : rooms.entrySet()) {
            if (room.getValue().equals(roomId)) return ChannelManager.getInstance().getChannel(room.getKey(), roomId);
        }
        if (roomId.equals(globalRandomRoomId)) return ChannelManager.getInstance().getChannel(12, roomId);
        if (roomId.equals(localRandomRoomId)) return ChannelManager.getInstance().getChannel(13, roomId);
        Integer type = groupTypes.get(roomId);
        return ChannelManager.getInstance().getChannel(type != null ? type : 3, roomId);
    }

    private void receive(ChatChannel channel, JSONArray msgs, boolean live) throws JSONException {
        if (msgs == null || msgs.length() == 0) return;
        List<MsgItem> items = new ArrayList<>();
        for (int i = 0; i < msgs.length(); i++) {
            MsgItem item = item(msgs.getJSONObject(i));
            // item() has already registered the sender through checkUser, so for alliance channels
            // the lookup finds the sender and gives them the player's alliance id.
            if (channel.isAllianceChannel()) {
                UserInfo user = UserManager.getInstance().getUser(item.uid);
                UserInfo me = UserManager.getInstance().getCurrentUser();
                if (user != null && me != null) user.allianceId = me.allianceId;
            }
            items.add(item);
        }
        // All items reach the model in one call; horn messages are announced only after that.
        ChannelManager.getInstance().receiveMessages(channel, items, live);
        for (MsgItem item : items) {
            if (item.isHornMessage()) MessageWrapper.getInstance().onScrollText(item);
        }
    }

    /** One-to-one messages: each goes to the conversation with the other user. */
    private void receiveUserMessages(JSONArray msgs, boolean live) throws JSONException {
        String me = UserManager.getInstance().getCurrentUserId();
        for (int i = 0; msgs != null && i < msgs.length(); i++) {
            JSONObject msg = msgs.getJSONObject(i);
            // For a message the player sent, the other party is the recipient, otherwise the
            // sender. Example: player "u1", uid "u1", toUid "u2" goes to channel "u2".
            String other = me.equals(msg.optString("uid")) ? msg.optString("toUid") : msg.optString("uid");
            // Each message is wrapped in its own array because one batch can hold messages from
            // different conversations.
            JSONArray one = new JSONArray().put(msg);
            receive(ChannelManager.getInstance().getChannel(2, other), one, live);
        }
    }

    private static MsgItem item(JSONObject msg) throws JSONException {
        MsgItem item = new MsgItem();
        // uid is required: a message without one throws, which ends the handling of the whole
        // push, later messages included.
        item.uid = msg.getString("uid");
        item.name = msg.optString("name");
        item.msg = msg.optString("msg");
        item.post = msg.optInt("post");
        item.media = msg.optString("media");
        item.createTime = msg.optInt("createTime");
        // Without a sendTime the server's createTime is used, so onError still has a value to
        // match.
        item.sendLocalTime = msg.optInt("sendTime", item.createTime);
        item.sequenceId = msg.optInt("seq");
        item.attachmentId = msg.optString("attachmentId", null);
        item.actionArgs = msg.optString("actionArgs", null);
        item.customChatBgId = msg.optInt("chatBg");
        item.originalLang = msg.optString("originalLang", null);
        // Messages coming from the server are given send state 2, while onError uses 1.
        item.sendState = 2;
        if (item.isRedPackageMessage()) item.messageState = MsgItem.RED_PACKAGE_UNHANDLED;
        if (item.isAudioMessage()) {
            // Voice details sit as JSON inside the media string. Empty media parses as an empty
            // object, giving empty url and md5 and a duration of 0.
            JSONObject voice = new JSONObject(item.media.isEmpty() ? "{}" : item.media);
            item.mediaUrl = voice.optString("url");
            item.mediaMd5 = voice.optString("md5");
            item.mediaDuration = voice.optInt("duration");
        }
        JSONArray at = msg.optJSONArray("at");
        if (at != null) {
            item.inputAtList = new ArrayList<>();
            for (int i = 0; i < at.length(); i++) {
                JSONObject one = at.getJSONObject(i);
                InputAtContent content = new InputAtContent();
                content.setUid(one.optString("uid"));
                content.setAtNameText(one.optString("atNameText"));
                content.setStartPos(one.optInt("startPos"));
                content.setLang(one.optString("lang", null));
                item.inputAtList.add(content);
            }
        }
        // The sender is registered, or a missing name filled in, before the item is returned, so
        // the lookups in receive find them.
        UserManager.checkUser(item.uid, item.name, item.createTime);
        return item;
    }
}

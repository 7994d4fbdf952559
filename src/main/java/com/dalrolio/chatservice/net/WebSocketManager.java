package com.dalrolio.chatservice.net;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.TimeManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection to the chat server. Commands ({"cmd", "params"}) wait in order in the outbox
 * until the connection (which comes with the new chat UI) sends them.
 */
public class WebSocketManager {
    private static final String TAG = "WebSocketManager";
    /** The game's id at the chat services (chat server, config, logs). */
    private static final String APP_ID = "100001";
    private static final WebSocketManager instance = new WebSocketManager();

    private final List<JSONObject> outbox = new ArrayList<>();

    public static String getAppId() {
        return APP_ID;
    }

    public static WebSocketManager getInstance() {
        return instance;
    }

    /** A one-to-one message from the game: to the user chatId, with the game's content id. */
    public void singleChatSendMessageToUser(String chatId, String message, String chatContentId) {
        try {
            sendCommand("user.send", new JSONObject().put("toUid", chatId).put("msg", message)
                    .put("contentId", chatContentId).put("sendTime", TimeManager.getInstance().getCurrentTime()));
        } catch (JSONException e) {
            SDKLog.e(TAG, "singleChatSendMessageToUser", e);
        }
    }

    public synchronized void sendCommand(String cmd, JSONObject params) throws JSONException {
        SDKLog.d(TAG, "sendCommand " + cmd);
        outbox.add(new JSONObject().put("cmd", cmd).put("params", params));
    }

    /** The commands not yet sent, oldest first. */
    public synchronized List<JSONObject> getOutbox() {
        return new ArrayList<>(outbox);
    }
}

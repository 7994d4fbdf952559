package com.dalrolio.chatservice.controller;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.Constant;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;

import org.json.JSONException;
import org.json.JSONObject;

/** Cross-server group chats (channel type 11), created and joined through the chat server while the switch allows. */
public class CrossServiceChatManager {
    private static final String TAG = "CrossServiceChatManager";
    public static final int CHANNEL_TYPE_CROSS_SERVICE_GROUP = 11;
    private static final CrossServiceChatManager instance = new CrossServiceChatManager();

    public static CrossServiceChatManager getInstance() {
        return instance;
    }

    /** A group named name, opened with the game's system message, for the cross-server ad item serverAdId. */
    public void createGroup(String systemMessage, String serverAdId, String name) {
        try {
            send("group.create", params().put("systemMessage", systemMessage).put("serverAdId", serverAdId).put("name", name));
        } catch (JSONException e) {
            SDKLog.e(TAG, "createGroup", e);
        }
    }

    /** Asks to join the group groupId (the invitation code) with the message name. */
    public void joinGroup(String groupId, String name) {
        try {
            send("group.join", params().put("groupId", groupId).put("name", name));
        } catch (JSONException e) {
            SDKLog.e(TAG, "joinGroup", e);
        }
    }

    private static JSONObject params() throws JSONException {
        return new JSONObject().put("type", CHANNEL_TYPE_CROSS_SERVICE_GROUP)
                .put("uid", UserManager.getInstance().getCurrentUserId());
    }

    private void send(String cmd, JSONObject params) throws JSONException {
        if (SwitchManager.isDisable(Constant.CROSS_SERVICE_CHAT)) {
            SDKLog.d(TAG, cmd + ": cross-server chat is off");
            return;
        }
        WebSocketManager.getInstance().sendCommand(cmd, params);
    }
}

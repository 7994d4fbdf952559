package com.dalrolio.chatservice.net;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The chat server addresses the server config gives ("webSocket": {"urls": [...]}), in order of preference. */
public class WebSocketUrlManager {
    private static volatile List<String> urls = Collections.emptyList();

    /** Keeps the previous addresses when the config has none; with addresses, the chat connects. */
    public static void parse(JSONObject config) {
        JSONObject webSocket = config.optJSONObject("webSocket");
        JSONArray array = webSocket == null ? null : webSocket.optJSONArray("urls");
        if (array == null || array.length() == 0) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        urls = list;
        WebSocketManager.getInstance().connect();
    }

    public static List<String> getUrls() {
        return urls;
    }
}

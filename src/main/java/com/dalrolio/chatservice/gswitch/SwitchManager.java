package com.dalrolio.chatservice.gswitch;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat's feature switches by key. A switch the game has set (setNativeSwitch) wins; otherwise
 * the local default (Constant.NATIVE_DEFAULT), then the server default (Constant.CHAT_DEFAULT);
 * a key in neither is off.
 */
public class SwitchManager {
    private static final String TAG = "SwitchManager";

    public interface Listener {
        void onBefore();

        void onAfter();
    }

    private static final Map<String, Boolean> switches = new ConcurrentHashMap<>();
    private static final List<Listener> listeners = new ArrayList<>();
    private static volatile boolean hasInit;

    /** Marks the switches loaded (the chat service's start-up) and runs the waiting listeners once. */
    public static void init() {
        List<Listener> waiting;
        synchronized (listeners) {
            hasInit = true;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Listener listener : waiting) {
            try {
                listener.onBefore();
                listener.onAfter();
            } catch (Exception e) {
                SDKLog.e(TAG, "listener", e);
            }
        }
    }

    public static boolean hasInit() {
        return hasInit;
    }

    /** Waits for init; after it, the listener runs at once. */
    public static void addSingleListener(Listener listener) {
        synchronized (listeners) {
            if (!hasInit) {
                listeners.add(listener);
                return;
            }
        }
        listener.onBefore();
        listener.onAfter();
    }

    public static void setNativeSwitch(String key, boolean enable) {
        if (key != null) {
            switches.put(key, enable);
        }
    }

    public static boolean isEnable(String key) {
        if (key == null) {
            return false;
        }
        Boolean value = switches.get(key);
        if (value == null) {
            value = Constant.NATIVE_DEFAULT.get(key);
        }
        if (value == null) {
            value = Constant.CHAT_DEFAULT.get(key);
        }
        return value != null && value;
    }

    public static boolean isDisable(String key) {
        return !isEnable(key);
    }
}

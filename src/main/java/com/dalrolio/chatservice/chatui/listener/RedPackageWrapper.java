/*
 * Passes red-package events to each registered listener, in registration order and on the caller's
 * thread. onReceiveRedPackageInfo forwards the type and JSON, and showRedPackageDetail asks every
 * listener to open the detail for a message.
 */
package com.dalrolio.chatservice.chatui.listener;

import android.app.Activity;

import com.dalrolio.chatservice.model.MsgItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands red-packet events from the game to the chat screens that registered for them. */
public class RedPackageWrapper {
    public interface Listener {
        void onReceiveRedPackageInfo(int type, String json);

        void showRedPackageDetail(Activity activity, MsgItem item, String tag);
    }

    private static final RedPackageWrapper instance = new RedPackageWrapper();
    /**
     * Copy-on-write, so a listener that registers during a dispatch does not disturb the loop in
     * progress.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static RedPackageWrapper getInstance() {
        return instance;
    }

    public void registerListener(Listener listener) {
        // A listener already present, compared by equals, is skipped, so a screen registering
        // twice is not notified twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onReceiveRedPackageInfo(int type, String json) {
        for (Listener listener : listeners) {
            listener.onReceiveRedPackageInfo(type, json);
        }
    }

    public void showRedPackageDetail(Activity activity, MsgItem item, String tag) {
        for (Listener listener : listeners) {
            listener.showRedPackageDetail(activity, item, tag);
        }
    }
}

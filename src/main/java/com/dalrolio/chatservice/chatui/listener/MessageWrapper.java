/*
 * Passes message events to every registered MessageListener, in registration order and on the
 * calling thread. Registering the same listener again has no effect, and a removal applies from
 * the next dispatch.
 */
package com.dalrolio.chatservice.chatui.listener;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the chat's message events (received, loaded, sent, horn banners, deleted) to the listeners registered. */
public class MessageWrapper {
    private static final MessageWrapper instance = new MessageWrapper();
    /**
     * Copy-on-write: dispatches iterate a snapshot, so a listener may unregister from inside its
     * own callback.
     */
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

    public static MessageWrapper getInstance() {
        return instance;
    }

    public void registerMessageListener(MessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Static, unlike the other dispatchers, so senders do not need to fetch the instance; it reads
     * the singleton's own list.
     */
    public static void notifyMessageSend(ChatChannel channel, MsgItem msg) {
        for (MessageListener listener : instance.listeners) listener.onMessageSend(channel, msg);
    }

    public void onScrollText(MsgItem msg) {
        for (MessageListener listener : listeners) listener.onScrollText(msg);
    }

    public void onReceive(ChatChannel channel) {
        for (MessageListener listener : listeners) listener.onReceive(channel);
    }

    public void onLoadMore(ChatChannel channel) {
        for (MessageListener listener : listeners) listener.onLoadMore(channel);
    }

    public void onMessageDelete(String channelId, int channelType) {
        for (MessageListener listener : listeners) listener.onMessageDelete(channelId, channelType);
    }
}

package com.dalrolio.chatservice.chatui.handler;

/** Holds the chat UI's handlers (the red-package one), set when the UI starts. */
public class HandlerManager {
    private static final HandlerManager instance = new HandlerManager();
    private volatile RedPackageHandler redPackageHandler;

    public static HandlerManager getInstance() {
        return instance;
    }

    public RedPackageHandler getRedPackageHandler() {
        return redPackageHandler;
    }

    public void setRedPackageHandler(RedPackageHandler handler) {
        redPackageHandler = handler;
    }
}

package com.dalrolio.chatservice.chatui.video.impl;

/** The launch (splash) video's store. */
public class SplashVideoStore extends BaseVideoStore {
    @Override
    public String getPrefix(String key) {
        return "splash_" + key;
    }
}

package com.dalrolio.chatservice.emoj;

/** The chat's emoji: the emoji set version and how often its "new" dot shows, from the server config. */
public class EmojiManager {
    private static final EmojiManager instance = new EmojiManager();
    private volatile int version;
    private volatile int redPointShowTimes;

    public static EmojiManager getInstance() {
        return instance;
    }

    public void setConfig(int version, int redPointShowTimes) {
        this.version = version;
        this.redPointShowTimes = redPointShowTimes;
    }
}

package com.dalrolio.chatservice.chatui.log;

/**
 * The chat service's log: every call goes to one ILog, AndroidLog, which prints from its level up
 * (Android priorities; config sets it through setLevel) and hands each line to DotLog.
 */
public class SDKLog {
    private static final ILog log = new AndroidLog();

    public static void setLevel(int level) {
        log.setLevel(level);
    }

    public static int getLevel() {
        return log.getLevel();
    }

    public static void d(String tag, String msg) {
        log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log.i(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log.e(tag, msg, tr);
    }
}

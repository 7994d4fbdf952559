/*
 * A log sink that takes tagged lines at Android priorities, with or without a Throwable. It has a
 * level that can be read and set, and a name.
 */
package com.dalrolio.chatservice.chatui.log;

/** A log sink; levels are Android's priorities (android.util.Log.VERBOSE .. ASSERT). */
public interface ILog {
    void setLevel(int level);

    int getLevel();

    void v(String tag, String msg);

    void v(String tag, String msg, Throwable tr);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);

    void w(String tag, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    void wtf(String tag, String msg);

    /**
     * Identifies the sink; DotLog returns its tag here.
     */
    String getName();
}

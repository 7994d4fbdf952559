/*
 * Filters every log call by priority and tag, then forwards each line that passes to
 * LogReportManager.reportError. The report carries the tag, the message and a JSON object holding
 * the priority and any stack trace. Config sets the threshold through setLevel and the tags
 * through setTag. Both fields are volatile and replaced whole, so log calls from any thread read a
 * complete value.
 */
package com.dalrolio.chatservice.chatui.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The log sink that reports ("dots") lines to the log service: a line goes out when its priority
 * reaches the level and its tag is one of the configured tags (config "log": androidDotLevel,
 * androidDotTagArray). Until config sets them, nothing is reported.
 */
public class DotLog implements ILog {
    private static final String TAG = "DotLog";
    private static final DotLog instance = new DotLog();

    /**
     * Starts at ASSERT, the highest Android priority, so only wtf could pass the level check.
     */
    private volatile int level = Log.ASSERT;
    private volatile Set<String> tags = Collections.emptySet();

    public static DotLog getInstance() {
        return instance;
    }

    public void setTag(JSONArray tagArray) {
        // A new set is filled and then published in a single assignment, so a concurrent dot never
        // sees a half-built set. A null array gives an empty set.
        Set<String> set = new HashSet<>();
        if (tagArray != null) {
            for (int i = 0; i < tagArray.length(); i++) {
                set.add(tagArray.optString(i));
            }
        }
        tags = set;
    }

    private void dot(int priority, String tag, String msg, Throwable tr) {
        // Both tests must pass. With level WARN (5), d at DEBUG (3) is dropped and e at ERROR (6)
        // goes on, but only when the tag matches an entry exactly, case included.
        if (priority < level || !tags.contains(tag)) {
            return;
        }
        try {
            JSONObject json = new JSONObject().put("level", priority);
            if (tr != null) {
                // The trace travels as text under "error"; the message itself goes as
                // reportError's value.
                json.put("error", Log.getStackTraceString(tr));
            }
            LogReportManager.reportError(tag, msg, json);
        } catch (Exception e) {
            // A failed report is logged straight to android.util.Log and is not rethrown, so it
            // does not reach the code that was logging.
            Log.w(TAG, "dot " + tag, e);
        }
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void v(String tag, String msg) {
        dot(Log.VERBOSE, tag, msg, null);
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        dot(Log.VERBOSE, tag, msg, tr);
    }

    @Override
    public void d(String tag, String msg) {
        dot(Log.DEBUG, tag, msg, null);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        dot(Log.DEBUG, tag, msg, tr);
    }

    @Override
    public void i(String tag, String msg) {
        dot(Log.INFO, tag, msg, null);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        dot(Log.INFO, tag, msg, tr);
    }

    @Override
    public void w(String tag, String msg) {
        dot(Log.WARN, tag, msg, null);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        dot(Log.WARN, tag, msg, tr);
    }

    @Override
    public void w(String tag, Throwable tr) {
        // This overload has no message, so the report carries only the trace.
        dot(Log.WARN, tag, null, tr);
    }

    @Override
    public void e(String tag, String msg) {
        dot(Log.ERROR, tag, msg, null);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        dot(Log.ERROR, tag, msg, tr);
    }

    @Override
    public void wtf(String tag, String msg) {
        dot(Log.ASSERT, tag, msg, null);
    }

    @Override
    public String getName() {
        return TAG;
    }
}

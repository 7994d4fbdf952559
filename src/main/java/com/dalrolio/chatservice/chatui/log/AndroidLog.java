/*
 * Writes log calls to Android logcat when the call's priority meets the configured threshold, and
 * also passes every call to the `DotLog` instance regardless of that threshold. `setLevel` takes
 * effect only when `COKPackageManager.isInner` does not report true for the current context; in
 * that case the threshold stays at its current value.
 */
package com.dalrolio.chatservice.chatui.log;

import android.util.Log;

import com.dalrolio.chatservice.chatui.mamager.COKPackageManager;
import com.dalrolio.chatservice.chatui.mamager.UIManager;

public class AndroidLog implements ILog {
    private static final String TAG = "AndroidLog";

    /**
     * Threshold compared against Android priorities, which ascend VERBOSE=2, DEBUG=3, INFO=4,
     * WARN=5, ERROR=6. The default of DEBUG drops only verbose output from logcat.
     */
    private int level = Log.DEBUG;
    private final ILog log = DotLog.getInstance();

    @Override
    public void setLevel(int level) {
        // If the check throws, `inner` stays false and the new level is applied.
        boolean inner = false;
        try {
            inner = COKPackageManager.isInner(UIManager.getContext());
        } catch (Exception e) {
        }
        if (!inner) {
            this.level = level;
        }
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public void v(String tag, String msg) {
        // Example: with `level` set to `Log.INFO` (4), 4 <= 2 is false, so `v` is skipped here
        // while `i`, `w` and `e` reach logcat.
        if (this.level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
        // Forwarding is not gated by `level`, so the secondary log receives every message.
        if (log != null) {
            log.v(tag, msg);
        }
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        if (this.level <= Log.VERBOSE) {
            Log.v(tag, msg, tr);
        }
        if (log != null) {
            log.v(tag, msg, tr);
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (this.level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
        if (log != null) {
            log.d(tag, msg);
        }
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        if (this.level <= Log.DEBUG) {
            Log.d(tag, msg, tr);
        }
        if (log != null) {
            log.d(tag, msg, tr);
        }
    }

    @Override
    public void i(String tag, String msg) {
        if (this.level <= Log.INFO) {
            Log.i(tag, msg);
        }
        if (log != null) {
            log.i(tag, msg);
        }
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        if (this.level <= Log.INFO) {
            Log.i(tag, msg, tr);
        }
        if (log != null) {
            log.i(tag, msg, tr);
        }
    }

    @Override
    public void w(String tag, String msg) {
        if (this.level <= Log.WARN) {
            Log.w(tag, msg);
        }
        if (log != null) {
            log.w(tag, msg);
        }
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        if (this.level <= Log.WARN) {
            Log.w(tag, msg, tr);
        }
        if (log != null) {
            log.w(tag, msg, tr);
        }
    }

    @Override
    public void w(String tag, Throwable tr) {
        if (this.level <= Log.WARN) {
            Log.w(tag, tr);
        }
        if (log != null) {
            log.w(tag, tr);
        }
    }

    @Override
    public void e(String tag, String msg) {
        if (this.level <= Log.ERROR) {
            Log.e(tag, msg);
        }
        if (log != null) {
            log.e(tag, msg);
        }
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        if (this.level <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
        if (log != null) {
            log.e(tag, msg, tr);
        }
    }

    @Override
    public void wtf(String tag, String msg) {
        // `wtf` shares the ERROR threshold, so any level up to ERROR lets it through.
        if (this.level <= Log.ERROR) {
            Log.wtf(tag, msg);
        }
        if (log != null) {
            log.wtf(tag, msg);
        }
    }

    @Override
    public String getName() {
        return TAG;
    }
}

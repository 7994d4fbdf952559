/*
 * Measures round-trip latency to a list of hosts by running the system ping binary once per host
 * on a shared thread pool. Each host's output is parsed into an RTT and passed to a PingListener.
 * The default listener rounds the average up and posts it to native code on the main thread. A
 * volatile stop flag is shared by all tasks: stopPing sets it so tasks skip pinging or drop their
 * result, and each new queryPingList clears it. The single instance is created lazily with
 * double-checked locking.
 */
package com.dalrolio.chatservice.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PingManager {
    private static final String TAG = "PingManager";

    /**
     * volatile is needed so double-checked locking never hands out a partly built instance.
     */
    private static volatile PingManager sInstance;
    /**
     * The pool size is fixed at construction from the CPU count, and its threads are reused across
     * all queries.
     */
    private final Executor mExecutor = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors());
    /**
     * volatile lets pool threads see a stopPing call made from another thread.
     */
    private volatile boolean mStop;

    public static PingManager getInstance() {
        if (sInstance == null) {
            synchronized (PingManager.class) {
                if (sInstance == null) {
                    sInstance = new PingManager();
                }
            }
        }
        return sInstance;
    }

    private PingManager() {

    }

    /**
     * 查询IP延迟
     */
    public void queryPingList(final String domainList) {
        // The default listener forwards each result to native code and ignores exceptions.
        queryPingList(domainList, new PingListener() {
            @Override
            public void onPing(String domain, RTT rtt) {
                notifyPingResult(domain, rtt);
            }

            @Override
            public void onPingException(Exception e) {
            }
        });
    }

    /**
     * 查询IP延迟
     */
    public void queryPingList(final String domainList, final PingListener listener) {
        try {
            // Clearing the flag here also lets tasks that are still queued from an earlier,
            // stopped query run again.
            mStop = false;
            // 批量IP或域名以#分隔，如: 8.8.8.8#www.example.com
            if (TextUtils.isEmpty(domainList)) {
                throw new IllegalArgumentException("Ping domain list is null!");
            }

            // split drops trailing empty strings, so the input "#" gives an empty array and is
            // rejected. An empty middle entry, as in "a##b", becomes a task that fails its own
            // check and reports a zero RTT.
            String[] domainArray = domainList.split("#");
            if (domainArray == null || domainArray.length == 0) {
                throw new IllegalArgumentException("Ping domain list is null!");
            }

            for (String domain : domainArray) {
                // One task per entry. Results arrive on pool threads in whatever order the pings
                // finish.
                mExecutor.execute(new PingTask(domain, listener));
            }
        } catch (Exception e) {
            Log.e(TAG, "queryPingListCostTime", e);
            if (listener != null) {
                listener.onPingException(e);
            }
        }
    }

    public void stopPing() {
        mStop = true;
    }

    /**
     * Posts to the main looper and rounds the average up. For example, 49.28 ms becomes 50, and a
     * zero RTT from a failure becomes 0.
     */
    public void notifyPingResult(String domain, RTT rtt) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ECGNativeJniAdapter.notifyIPPingCostTime(domain, (int) Math.ceil(rtt.avgTime));
            }
        });
    }

    private class PingTask implements Runnable {
        PingListener listener;
        String domain;

        PingTask(String domain, PingListener listener) {
            this.domain = domain;
            this.listener = listener;
        }

        @Override
        public void run() {
            queryPingRtt();
        }


        private void queryPingRtt() {
            try {
                // A stopped query skips the ping entirely for tasks that have not started yet.
                if (mStop) {
                    return;
                }
                if (TextUtils.isEmpty(domain)) {
                    throw new IllegalArgumentException("Ping domain is null!");
                }
                Log.d(TAG, "queryPingCostTime domain:" + domain);
                String host = domain.trim();
                // A leading '-' would be read by ping as an option, and Runtime.exec(String)
                // splits on whitespace. Rejecting both keeps the host as exactly one argument.
                if (!isValidPingHost(host)) {
                    throw new IllegalArgumentException("Ping domain is invalid!");
                }
                String out = execPingCommand(generatePingCommand(1, 2,
                        host));
                if (TextUtils.isEmpty(out)) {
                    throw new Exception("Ping exec err!");
                }
                RTT rtt = RTT.parse(out);
                Log.d(TAG, "queryPingCostTime rtt:" + rtt);
                // The ping may take up to its deadline, so the flag is checked again and a stop
                // during that time drops the result.
                if (mStop) {
                    return;
                }
                if (listener != null) {
                    listener.onPing(domain, rtt);
                }
            } catch (Exception e) {
                // Failures are reported through onPing with an all-zero RTT, not through
                // onPingException.
                Log.e(TAG, "queryPingCostTime", e);
                if (listener != null) {
                    listener.onPing(domain, new RTT());
                }
            }
        }
    }

    /**
     * Returns the process's standard output with each line ending in "\n", or null if exec or
     * reading throws. Empty output comes back as an empty string, which the caller also treats as
     * failure.
     */
    private static String execPingCommand(String command) {
        Process p = null;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            p = Runtime.getRuntime().exec(command);
            is = p.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder sb = new StringBuilder();
            String temp = "";
            // readLine blocks until ping closes its output, so the -w deadline bounds how long
            // this loop waits.
            while ((temp = reader.readLine()) != null) {
                sb.append(temp).append("\n");
            }

            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "execPingCommand" + e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                try {
                    // exitValue throws IllegalThreadStateException while the process is still
                    // running; that is ignored, and destroy() below ends the process either way.
                    p.exitValue();
                } catch (IllegalThreadStateException ite) {
                }
                try {
                    p.getOutputStream().close();
                    p.getErrorStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                p.destroy();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isValidPingHost(String host) {
        if (TextUtils.isEmpty(host) || host.charAt(0) == '-') {
            return false;
        }
        for (int i = 0; i < host.length(); i++) {
            if (Character.isWhitespace(host.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static String generatePingCommand(int count, int timeoutSeconds, String domain) {
        StringBuilder sb = new StringBuilder();
        sb.append("/system/bin/ping -c ");
        sb.append(count);
        sb.append(" -w ");
        sb.append(timeoutSeconds);
        sb.append(" ");
        sb.append(domain);
        return sb.toString();
    }

    public static class RTT {
        /** 毫秒 */
        final float minTime;
        final float avgTime;
        final float maxTime;
        final float mdevTime;

        public RTT() {
            this(0, 0, 0, 0);
        }

        public RTT(float minTime, float avgTime, float maxTime, float mdevTime) {
            this.minTime = minTime;
            this.avgTime = avgTime;
            this.maxTime = maxTime;
            this.mdevTime = mdevTime;
        }

        /**
         * Returns an all-zero RTT for any failure: empty input, no summary key, no " ms" after it,
         * fewer than four fields, or a number that will not parse.
         */
        static RTT parse(String rttStr) {
            try {
                if (TextUtils.isEmpty(rttStr)) {
                    throw new IllegalArgumentException("RTT parse is null!");
                }

                // 截取关键信息
                final String KEY_RTT = "min/avg/max/mdev";
                int pos = rttStr.indexOf(KEY_RTT);
                if (pos >= 0) {
                    // eg:rtt min/avg/max/mdev = 49.280/49.280/49.280/0.000 ms, ipg/ewma 1.000/49.280 ms
                    rttStr = rttStr.substring(pos + KEY_RTT.length() + 3);

                    // The first " ms" ends the four summary values, so cutting there gives
                    // "49.280/49.280/49.280/0.000" and then min 49.28, avg 49.28, max 49.28 and
                    // mdev 0.0.
                    pos = rttStr.indexOf(" ms");
                } else {
                    throw new IllegalArgumentException("RTT parse err!");
                }

                if (pos < 0) {
                    throw new IllegalArgumentException("RTT parse err!");
                }

                rttStr = rttStr.substring(0, pos);
                String[] rttData = rttStr.split("/");
                final float minTime = Float.valueOf(rttData[0]);
                final float avgTime = Float.valueOf(rttData[1]);
                final float maxTime = Float.valueOf(rttData[2]);
                final float mdevTime = Float.valueOf(rttData[3]);
                return new RTT(minTime, avgTime, maxTime, mdevTime);
            } catch (Exception e) {
                Log.e(TAG, "RTT parse", e);
                return new RTT();
            }
        }

        @Override
        public String toString() {
            return "RTT{" +
                    "minTime=" + minTime +
                    ", avgTime=" + avgTime +
                    ", maxTime=" + maxTime +
                    ", mdevTime=" + mdevTime +
                    '}';
        }
    }

    /**
     * onPing is called on a pool thread. onPingException is called on the thread that called
     * queryPingList.
     */
    public interface PingListener {
        void onPing(String domain, RTT rtt);

        void onPingException(Exception e);
    }
}

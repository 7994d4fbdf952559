/*
 * Downloads one file at a time through OkDownload, which the private constructor sets up once to
 * use an OkHttp connection with the same 30-second timeouts as HttpManager's download client.
 * `download()` builds a single-connection task for a fixed directory and file name and runs it
 * synchronously. `DefaultDownloadListener` logs every OkDownload callback and turns the final
 * `taskEnd` into one of the two `Listener` outcomes. Any exception raised while building or
 * starting the task also becomes an error.
 */
package com.dalrolio.chatservice.chatui.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DownloadManager {
    private static final String TAG = "DownloadManager";

    /**
     * Holder idiom: the nested class loads only on the first `getInstance()` call, so the
     * OkDownload singleton is configured lazily and at most once, without explicit locking.
     */
    private static class Instance {
        public static final DownloadManager instance = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return Instance.instance;
    }

    /**
     * Runs once per process through the holder, and needs `UIManager.getContext()` to be available
     * by then. Every later `download()` uses the OkDownload instance installed here.
     */
    private DownloadManager() {
        DownloadOkHttp3Connection.Factory factory = new DownloadOkHttp3Connection.Factory();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().connectTimeout(HttpManager.DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(HttpManager.DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HttpManager.DOWNLOAD_TIMEOUT, TimeUnit.SECONDS);
        // The factory builds its OkHttp client from this builder, so downloads inherit the
        // 30-second connect, write and read timeouts.
        factory.setBuilder(clientBuilder);
        OkDownload.setSingletonInstance(
                new OkDownload.Builder(UIManager.getContext())
                        .connectionFactory(factory)
                        .build());
    }

    /**
     * execute() runs the task on the calling thread until it ends. Any exception while building or
     * starting the task is logged and reported to the listener as an error.
     */
    public void download(String url, String storeDir, String storeName, Listener listener) {
        try {
            SDKLog.d(TAG, "download url:" + url + ", storeDir:" + storeDir + ", storeName" + storeName);
            Util.enableConsoleLog();
            // `storeName` is kept even if the response suggests another name. A file already
            // completed at that path is downloaded again rather than skipped. Only one connection
            // is opened, and callbacks are not moved to the UI thread, so they run on the thread
            // doing the download.
            DownloadTask downloadTask = new DownloadTask.Builder(url, storeDir, storeName)
                    .setFilenameFromResponse(false)
                    .setPassIfAlreadyCompleted(false)
                    .setConnectionCount(1)
                    .setAutoCallbackToUIThread(false)
                    .build();
            // Blocks the caller until the task ends, so this must not be called on the main
            // thread. The wrapper forwards the outcome to `listener`.
            downloadTask.execute(new DefaultDownloadListener(listener));
        } catch (Exception e) {
            SDKLog.e(TAG, "download err:", e);
            // A null listener is allowed; the failure is then only logged.
            if (listener != null) {
                listener.onDownloadError();
            }
        }

    }

    /**
     * Adapts OkDownload's detailed callback set to the two-method `Listener`. Every callback
     * except `taskEnd` only logs.
     */
    private class DefaultDownloadListener implements DownloadListener {
        private Listener listener;

        DefaultDownloadListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void taskStart(@NonNull DownloadTask downloadTask) {
            SDKLog.d(TAG, "taskStart downloadTask:" + downloadTask);
        }

        @Override
        public void connectTrialStart(@NonNull DownloadTask downloadTask, @NonNull Map<String, List<String>> map) {
            SDKLog.d(TAG, "connectTrialStart downloadTask:" + downloadTask);
        }

        @Override
        public void connectTrialEnd(@NonNull DownloadTask downloadTask, int i, @NonNull Map<String, List<String>> map) {
            SDKLog.d(TAG, "connectTrialEnd downloadTask:" + downloadTask + ", responseCode:" + i);
        }

        @Override
        public void downloadFromBeginning(@NonNull DownloadTask downloadTask, @NonNull BreakpointInfo breakpointInfo, @NonNull ResumeFailedCause resumeFailedCause) {
            SDKLog.d(TAG, "downloadFromBeginning breakpointInfo:" + breakpointInfo + ", resumeFailedCause:" + resumeFailedCause);
        }

        @Override
        public void downloadFromBreakpoint(@NonNull DownloadTask downloadTask, @NonNull BreakpointInfo breakpointInfo) {
            SDKLog.d(TAG, "downloadFromBreakpoint breakpointInfo:" + (breakpointInfo == null ? "null" : breakpointInfo));
        }

        @Override
        public void connectStart(@NonNull DownloadTask downloadTask, int i, @NonNull Map<String, List<String>> map) {
            SDKLog.d(TAG, "connectStart downloadTask:" + downloadTask + ", blockIndex:" + i);
        }

        @Override
        public void connectEnd(@NonNull DownloadTask downloadTask, int i, int i1, @NonNull Map<String, List<String>> map) {
            SDKLog.d(TAG, "connectEnd downloadTask:" + downloadTask + ", blockIndex:" + i + ", responseCode:" + i1);
        }

        @Override
        public void fetchStart(@NonNull DownloadTask downloadTask, int i, long contentLength) {
            SDKLog.d(TAG, "fetchStart downloadTask:" + downloadTask + ", blockIndex:" + i + ", contentLength:" + contentLength);
        }

        @Override
        public void fetchProgress(@NonNull DownloadTask downloadTask, int i, long l) {
            SDKLog.d(TAG, "fetchProgress downloadTask:" + downloadTask + ", blockIndex:" + i + ", increaseBytes:" + l);
        }

        @Override
        public void fetchEnd(@NonNull DownloadTask downloadTask, int i, long contentLength) {
            SDKLog.d(TAG, "fetchEnd downloadTask:" + downloadTask + ", blockIndex:" + i + ", contentLength:" + contentLength);
        }

        /**
         * Final callback for a task, where `e` carries the failure cause if there is one.
         */
        @Override
        public void taskEnd(@NonNull DownloadTask downloadTask, @NonNull EndCause endCause, @Nullable Exception e) {
            SDKLog.d(TAG, "taskEnd endCause:" + endCause + ", e:" + (e == null ? "null" : e));
            if (listener != null) {
                // Only `COMPLETED` counts as success; any other cause, such as `CANCELED` or
                // `ERROR`, is reported as an error.
                if (endCause != null && endCause == EndCause.COMPLETED) {
                    listener.onDownloadComplete();
                } else {
                    listener.onDownloadError();
                }
            }
        }
    }

    /**
     * Outcome callback for `download()`. Because callbacks stay on the download thread,
     * implementations that touch UI must switch threads themselves.
     */
    public interface Listener {
        void onDownloadComplete();

        void onDownloadError();
    }
}

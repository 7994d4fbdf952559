/*
 * Holds four long-lived OkHttp clients, built once in the singleton constructor: general,
 * download, upload and translate. Each has its own timeouts and its own logging interceptor, and
 * every interceptor starts at level `NONE`. `setDebugMode` changes interceptor levels on the
 * shared objects, so the change takes effect on clients that are already built, without rebuilding
 * them. Callers obtain the clients through the getters and share them.
 */
package com.dalrolio.chatservice.chatui.http;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpManager {
    /**
     * Package-visible through `protected`, so `DownloadManager` in the same package reuses it for
     * its own OkDownload client. Value in seconds.
     */
    protected static final int DOWNLOAD_TIMEOUT = 30;
    protected static final int TRANSLATE_TIMEOUT = 10;
    protected static final int CLIENT_TIMEOUT = 10;
    /**
     * Content type for JSON request bodies, UTF-8 encoded.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static class Instance {
        public static final HttpManager instance = new HttpManager();
    }

    private OkHttpClient client;
    /**
     * Created in the field initializer, which runs before the constructor body, so it already
     * exists when the constructor sets its level. The other loggers are created inside the
     * constructor.
     */
    private HttpLoggingInterceptor clientLogger = new HttpLoggingInterceptor();
    private OkHttpClient uploadClient;
    private HttpLoggingInterceptor uploadClientLogger;
    private OkHttpClient downloadClient;
    private HttpLoggingInterceptor downloadClientLogger;
    private OkHttpClient translateClient;
    private HttpLoggingInterceptor translateClientLogger;

    public static HttpManager getInstance() {
        return Instance.instance;
    }

    private HttpManager() {
        clientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        client = new OkHttpClient.Builder().connectTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(clientLogger)
                .build();
        downloadClientLogger = new HttpLoggingInterceptor();
        downloadClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        downloadClient = new OkHttpClient.Builder().connectTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(downloadClientLogger)
                .build();
        uploadClientLogger = new HttpLoggingInterceptor();
        uploadClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Uploads share the 30-second download timeout rather than the 10-second general one.
        uploadClient = new OkHttpClient.Builder().connectTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(uploadClientLogger)
                .build();
        translateClientLogger = new HttpLoggingInterceptor();
        translateClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        translateClient = new OkHttpClient.Builder().connectTimeout(TRANSLATE_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TRANSLATE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TRANSLATE_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(translateClientLogger)
                .build();
    }

    /**
     * Enables request and response bodies for the general and translate clients, but only headers
     * for downloads, which keeps file contents out of the log. Passing `false` returns these three
     * interceptors to `NONE`.
     */
    public void setDebugMode(boolean isDebug) {
        if (isDebug) {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
            downloadClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            translateClientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
            downloadClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
            translateClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
    }

    /**
     * Each getter returns the same client instance on every call, so connection pools and settings
     * are shared by all callers.
     */
    public OkHttpClient getHttpClient() {
        return client;
    }

    public OkHttpClient getDownloadHttpClient() {
        return downloadClient;
    }

    public OkHttpClient getTranslateHttpClient() {
        return translateClient;
    }

    public OkHttpClient getUploadHttpClient() {
        return uploadClient;
    }
}

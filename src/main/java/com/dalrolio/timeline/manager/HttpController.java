package com.dalrolio.timeline.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalrolio.timeline.model.TimelineItem;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The timeline's HTTP service. A request runs on a worker thread; the service answers
 * {"code": 0, "data": ...} on success, another code and a message on failure.
 */
public class HttpController {
    private static final String TAG = "HttpController";
    static final String BASE_URL = "https://news.example/timeline/";
    private static final HttpController instance = new HttpController();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static HttpController getInstance() {
        return instance;
    }

    /** Creates the post; data is the new post's id. */
    public void createTopic(TimelineItem topic, TimelineCallback callback) {
        post("topic/create", new JSONObject(topic.toMap()), callback);
    }

    private void post(final String path, final JSONObject body, final TimelineCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String data;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    JSONObject answer = new JSONObject(read(connection));
                    code = answer.optInt("code", -1);
                    data = code == 0 ? answer.optString("data") : answer.optString("message");
                } catch (Exception e) {
                    Log.e(TAG, path, e);
                    code = -1;
                    data = String.valueOf(e.getMessage());
                }
                final int result = code;
                final String text = data;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            callback.onSuccess(text);
                        } else {
                            callback.onFailed(result, text);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }

    static String read(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

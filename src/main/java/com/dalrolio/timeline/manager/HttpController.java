/*
 * Sends timeline requests as JSON POSTs to paths under BASE_URL on the shared HttpManager client,
 * parses the service's answer, and hands the outcome to a TimelineCallback. Every outcome, whether
 * a network failure, an unreadable body or the service's answer, ends in answer. That method moves
 * the callback onto the main thread through one main-looper Handler, then calls onFinish after
 * onSuccess or onFailed.
 */
package com.dalrolio.timeline.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.timeline.model.TimelineItem;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The timeline's HTTP service, through the chat's HTTP client. The service answers
 * {"code": 0, "data": ...} on success, another code and a message on failure.
 */
public class HttpController {
    private static final String TAG = "HttpController";
    static final String BASE_URL = "https://news.example/timeline/";
    private static final HttpController instance = new HttpController();

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static HttpController getInstance() {
        return instance;
    }

    /** Creates the post; data is the new post's id. */
    public void createTopic(TimelineItem topic, TimelineCallback callback) {
        // The post's map is turned into a JSON object, so the body carries the same fields
        // FirebaseManager stores.
        post("topic/create", new JSONObject(topic.toMap()), callback);
    }

    private void post(final String path, JSONObject body, final TimelineCallback callback) {
        Request request = new Request.Builder().url(BASE_URL + path)
                .post(RequestBody.create(HttpManager.JSON, body.toString())).build();
        HttpManager.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, path, e);
                answer(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A missing body, or one that is not a JSON object, lands in the catch below
                    // as -1. A missing "code" also reads as -1, so only an explicit 0 succeeds.
                    // For example, {"code":0,"data":"abc"} gives onSuccess("abc"),
                    // {"code":7,"message":"busy"} gives onFailed(7,"busy"), and a missing data or
                    // message field gives "".
                    JSONObject answer = new JSONObject(response.body().string());
                    int code = answer.optInt("code", -1);
                    answer(callback, code, code == 0 ? answer.optString("data") : answer.optString("message"));
                } catch (Exception e) {
                    Log.e(TAG, path, e);
                    answer(callback, -1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /**
     * This runs on the OkHttp callback thread, so the result is posted to the main looper, where
     * the callback gets onSuccess or onFailed once and then onFinish.
     */
    private void answer(final TimelineCallback callback, final int result, final String text) {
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
}

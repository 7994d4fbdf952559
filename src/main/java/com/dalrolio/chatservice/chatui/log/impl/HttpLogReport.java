/*
 * Wraps each report in an envelope JSON and posts it with the shared OkHttp client to the URL
 * given at construction. The call is enqueued, so each report method returns at once and the
 * outcome arrives on OkHttp's callback thread. Both reportError overloads send kind "error";
 * reportChat sends "chat".
 */
package com.dalrolio.chatservice.chatui.log.impl;

import android.util.Log;

import com.dalrolio.chatservice.chatui.http.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts each report as JSON ({"kind": "error" | "chat", "key", "value", "data"}) to the log
 * service, in the background. It logs through android.util.Log only, so that its own lines never
 * become reports.
 */
class HttpLogReport implements LogReportInterface {
    private static final String TAG = "HttpLogReport";
    private final String url;

    HttpLogReport(String url) {
        this.url = url;
    }

    @Override
    public void reportError(String key, String value, JSONObject json) {
        post("error", key, value, json);
    }

    @Override
    public void reportError(JSONObject json) {
        post("error", null, null, json);
    }

    @Override
    public void reportChat(JSONObject json) {
        post("chat", null, null, json);
    }

    private void post(String kind, String key, String value, JSONObject json) {
        try {
            // org.json's put removes a key whose value is null, so the overloads without a key and
            // value send only kind and data.
            JSONObject report = new JSONObject().put("kind", kind).put("key", key).put("value", value).put("data", json);
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(HttpManager.JSON, report.toString())).build();
            HttpManager.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "report not sent: " + url, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A non-2xx answer is only logged, and the report is not retried.
                    if (!response.isSuccessful()) {
                        Log.w(TAG, "report refused: " + response.code());
                    }
                    // Closing the response returns its connection to the client's pool.
                    response.close();
                }
            });
        } catch (JSONException e) {
            // Only building the envelope can throw here; network errors arrive in onFailure.
            Log.w(TAG, "report", e);
        }
    }
}

/*
 * Sends one text to the translation URL from the auto-translate config and reports the outcome
 * through a Listener. request first checks its inputs, then posts the form asynchronously on the
 * translate HTTP client. Each outcome is turned into a listener call. Code 1 with data gives
 * onTranslateComplete. An empty URL or message, a network failure, a refusal or a malformed answer
 * gives onTranslateError.
 */
package com.dalrolio.chatservice.translate;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.ConfigManager;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request to the translation service that the server config names: a form with the text and
 * the target language ("to"), answered by {"code": 1, "data": {"translation", "originalLang"}}.
 * The listener is called on the HTTP client's thread.
 */
public class Translate {
    private static final String TAG = "Translate";

    public interface Listener {
        void onTranslateComplete(TranslateEntry entry, TranslateResult result);

        void onTranslateError(TranslateEntry entry);
    }

    public static void request(final TranslateEntry entry, final Listener listener) {
        String url = ConfigManager.getInstance().getAutoTranslateConfig().getTranslateUrl();
        // With no URL or no text, the listener hears of the error at once, on the caller's thread
        // rather than the HTTP client's.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(entry.getMessage())) {
            SDKLog.d(TAG, "nothing to translate or no translation service");
            listener.onTranslateError(entry);
            return;
        }
        Request request = new Request.Builder().url(url).post(new FormBody.Builder()
                .add("text", entry.getMessage()).add("to", entry.getTargetLang()).build()).build();
        HttpManager.getInstance().getTranslateHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SDKLog.e(TAG, "translate", e);
                listener.onTranslateError(entry);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // A missing or non-numeric code reads as 0 through optInt, so it is refused
                    // like any other code but 1.
                    if (json.optInt("code") != 1) {
                        // Throwing here sends a refusal down the same catch as a parse failure, so
                        // both reach onTranslateError.
                        throw new IOException("translation refused: " + json.optString("message"));
                    }
                    JSONObject data = json.getJSONObject("data");
                    // The target language comes from the entry, not from the answer; originalLang
                    // is empty when the answer lacks it.
                    listener.onTranslateComplete(entry, new TranslateResult(data.getString("translation"),
                            data.optString("originalLang"), entry.getTargetLang()));
                } catch (Exception e) {
                    SDKLog.e(TAG, "translate answer", e);
                    listener.onTranslateError(entry);
                } finally {
                    // Closing in finally releases the connection whether or not the answer was
                    // used.
                    response.close();
                }
            }
        });
    }
}

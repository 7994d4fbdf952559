/*
 * Supplies the blog's texts from the language tables and its picture from the CDN, and sends the
 * two service requests: the post list as a GET with query parameters, and a like as a form POST.
 * Both requests go through call, which enqueues them on the shared HTTP client, so the network
 * work never blocks the caller. answer then posts the outcome to the main looper. There each
 * BlogCallback gets onSuccess or onFailed, followed by onFinish, on the UI thread. One eagerly
 * created instance serves the whole app.
 */
package com.dalrolio.chatservice.view.blog;

import android.os.Handler;
import android.os.Looper;

import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The game blog: its texts and its service (the posts, a page at a time, and their likes). The
 * service answers {"code":1,"data":...}; another code is a failure (-1 to a like: already liked).
 */
public class BlogManager {
    private static final String BLOG_URL = "http://news.example/ActivityCenter/weibo/";
    private static final String APP_ID = "YOUR_APP_ID";
    /**
     * Created with the class, so getInstance never returns null and needs no locking.
     */
    private static final BlogManager instance = new BlogManager();
    /**
     * Bound to the main looper: answer posts through it, so callbacks run on the UI thread instead
     * of the HTTP client's threads.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static BlogManager getInstance() {
        return instance;
    }

    public String getBlogTitleStr() {
        return LanguageManager.getLangByKey("blog_title");
    }

    public String getBlogAuthor() {
        return LanguageManager.getLangByKey("blog_author");
    }

    public String getBlogShareStr() {
        return LanguageManager.getLangByKey("blog_share");
    }

    /** The blog's picture, on the game's CDN. */
    public String getBlogHeadPhoto() {
        return ConfigManager.getCDNUrl("blog_head.png");
    }

    /** The posts from offset on, newest first: onSuccess gets their JSON array. */
    public void getBlogList(String lang, int channel, int type, int offset, int pageSize, BlogCallback callback) {
        // HttpUrl.parse returns null only for a malformed URL; BLOG_URL is a fixed http URL, so
        // newBuilder is reached. The builder percent-encodes each value, e.g. offset 20 and
        // pageSize 10 become offset=20&pageSize=10 in the query.
        HttpUrl url = HttpUrl.parse(BLOG_URL + "list").newBuilder().addQueryParameter("appId", APP_ID)
                .addQueryParameter("wb_lang", lang).addQueryParameter("wb_channel", String.valueOf(channel))
                .addQueryParameter("wb_type", String.valueOf(type)).addQueryParameter("offset", String.valueOf(offset))
                .addQueryParameter("pageSize", String.valueOf(pageSize)).build();
        call(new Request.Builder().url(url).get().build(), callback);
    }

    /** Adds (delta 1) or takes back (-1) the user's like of the post: onSuccess gets {"likecount":n}. */
    public void postLike(int blogId, String uid, int delta, BlogCallback callback) {
        // FormBody URL-encodes each field; uid is sent exactly as given.
        FormBody form = new FormBody.Builder().add("appId", APP_ID).add("wb_id", String.valueOf(blogId))
                .add("uid", uid).add("delta", String.valueOf(delta)).build();
        call(new Request.Builder().url(BLOG_URL + "like").post(form).build(), callback);
    }

    private void call(Request request, final BlogCallback callback) {
        // enqueue returns at once; the Callback runs later on one of the client's threads.
        HttpManager.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure (no connection, timeout, cancel) becomes code 0, which answer
                // reports through onFailed with the exception's message.
                answer(callback, 0, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Reads the whole body as text and parses it as one JSON object; an empty or
                    // non-JSON body throws and ends in the catch as code 0.
                    JSONObject answer = new JSONObject(response.body().string());
                    // optInt gives 0 for a missing code, so a reply without one fails; data is
                    // passed on raw, as whatever JSON value it holds.
                    answer(callback, answer.optInt("code"), answer.optString("message"), answer.opt("data"));
                } catch (Exception e) {
                    answer(callback, 0, e.getMessage(), null);
                } finally {
                    // Runs on every path, releasing the connection even when parsing failed.
                    response.close();
                }
            }
        });
    }

    private void answer(final BlogCallback callback, final int code, final String message, final Object data) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Only code 1 counts as success; e.g. a like answered with -1 (already liked)
                // reaches onFailed(-1, message).
                if (code == 1) {
                    // A missing or JSON null data gives onSuccess(null); otherwise onSuccess gets
                    // the value's JSON text, e.g. {"likecount":5}.
                    callback.onSuccess(data == null || data == JSONObject.NULL ? null : data.toString());
                } else {
                    callback.onFailed(code, message);
                }
                // Runs after either branch, so the caller can clear its loading state in one
                // place.
                callback.onFinish();
            }
        });
    }
}

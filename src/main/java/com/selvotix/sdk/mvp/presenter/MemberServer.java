/*
 * Each call sends one form POST from a new thread, parses the JSON answer, stores a successful
 * member in SpUtil, and hands the code, message and member to the caller on the main thread.
 * Network and parse failures become codes instead of exceptions.
 */
package com.selvotix.sdk.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import com.selvotix.sdk.GameSdkEntry;
import com.selvotix.sdk.mvp.model.MemberInfo;
import com.selvotix.sdk.tools.GsonUtils;
import com.selvotix.sdk.tools.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The member server: form POSTs answered with {"code", "msg", "member"}. Code C502570000000 is
 * success; a failed connection gives E502576000101, an answer that is not the server's gives "".
 */
final class MemberServer {

    private static final String BASE_URL = "https://member-sdk.example/member/";
    static final String CODE_NETWORK = "E502576000101";

    interface Answer {
        void onAnswer(String code, String msg, MemberInfo member);
    }

    /** Posts the name/value pairs on a worker thread; the answer comes on the main thread. */
    static void post(final String path, final Answer answer, final String... form) {
        // Created on the caller's thread but bound to the main looper, so the answer reaches the
        // UI thread whoever calls.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String code;
            String msg;
            MemberInfo member = null;
            try {
                JSONObject json = new JSONObject(request(path, form));
                // optString gives an empty string when code or msg is missing.
                code = json.optString("code");
                msg = json.optString("msg");
                JSONObject memberJson = json.optJSONObject("member");
                if (memberJson != null) {
                    // GsonToBean gives null for a member object that Gson cannot read, and the
                    // callers treat that as a failure.
                    member = GsonUtils.GsonToBean(memberJson.toString(), MemberInfo.class);
                }
                if (GameSdkEntry.CODE_SUCCESS.equals(code) && member != null) {
                    // Needs SpUtil.init to have run, because saveMemberInfo writes to its
                    // preferences.
                    SpUtil.saveMemberInfo(member);
                }
            } catch (IOException e) {
                // This also covers connect and read timeouts and HTTP error statuses, on which
                // getInputStream throws.
                code = CODE_NETWORK;
                msg = String.valueOf(e);
            } catch (JSONException e) {
                // Reached when the answer is not a JSON object at the top level.
                code = "";
                msg = String.valueOf(e);
            }
            // Copied into final locals because the lambda cannot capture the reassigned code and
            // msg.
            final String answerCode = code, answerMsg = msg;
            final MemberInfo answerMember = member;
            main.post(() -> answer.onAnswer(answerCode, answerMsg, answerMember));
        }, "member-server").start();
    }

    private static String request(String path, String[] form) throws IOException {
        StringBuilder body = new StringBuilder();
        // An odd trailing name is dropped: ("a","1","b") sends only a=1.
        for (int i = 0; i + 1 < form.length; i += 2) {
            // ("account","ab c","password","p&q") encodes to account=ab+c&password=p%26q, and a
            // null value is sent as empty.
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

/*
 * Runs one form POST on an AsyncTask. doInBackground checks connectivity, encodes the pairs of its
 * first argument, sends them with at most one extra header and turns the reply into an ApiResult.
 * onPostExecute then calls onSuccess when that result has no error and onFailed otherwise. Only a
 * 2xx reply reaches the parser, which stores what it reads, and only then is its status set as the
 * result code. Every caught failure ends in failed instead.
 */
package com.galratix.doa.async;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.galratix.doa.R;
import com.galratix.doa.connect.ApiError;
import com.galratix.doa.connect.ApiHeader;
import com.galratix.doa.connect.entity.ApiResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the name/value pairs as a form to the DOA API, lets the parser read a 2xx JSON reply and
 * hands the result to the callback on the main thread. An error reply ({"error":…,
 * "error_description":…}), a network fault or an unreadable reply become the result's ApiError.
 */
public class ApiTask extends AsyncTask<ArrayList, Void, ApiResult> {

    private final Context context;
    private final ApiCallBack callBack;
    private final ApiDataParser parser;
    private final String url;
    private ApiHeader header;

    public ApiTask(Context context, ApiCallBack callBack, ApiDataParser parser, String url) {
        // Keeps the application context so the task does not hold an activity; it is used for
        // connectivity and message strings.
        this.context = context.getApplicationContext();
        this.callBack = callBack;
        this.parser = parser;
        this.url = url;
    }

    /**
     * Takes effect only if set before execute, because doInBackground reads it.
     */
    public void setHeader(ApiHeader header) {
        this.header = header;
    }

    @Override
    protected ApiResult doInBackground(ArrayList... params) {
        ApiResult result = new ApiResult();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no connected network nothing is sent, and the error code is "no_network".
        if (network == null || !network.isConnected()) {
            return failed(result, "no_network", context.getString(R.string.error_no_network_message));
        }
        try {
            StringBuilder form = new StringBuilder();
            // Only params[0] is read, and each item must be a NameValuePair or the cast throws.
            for (Object item : params[0]) {
                NameValuePair pair = (NameValuePair) item;
                // A value that is not there (e.g. no ID token yet) is left out.
                if (pair.getValue() == null) {
                    continue;
                }
                // The separator goes before every pair but the first; e.g. (a,"1"), (b,null),
                // (c,"x y") gives a=1&c=x+y.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (header != null) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            try {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(form.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                int status = connection.getResponseCode();
                // HttpURLConnection gives the error stream for 4xx and 5xx; read treats a null
                // stream as an empty body.
                String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                if (status / 100 != 2) {
                    // Example: 400 with {"error":"invalid_grant"} gives code invalid_grant and the
                    // system message; 503 with an HTML page gives code http_503.
                    JSONObject reply = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
                    return failed(result, reply.optString("error", "http_" + status),
                            reply.optString("error_description", context.getString(R.string.error_system_message)));
                }
                // A 2xx body that is not JSON, or lacks a field the parser needs, throws
                // JSONException and ends as the "system" error.
                parser.parse(new JSONObject(body), result);
                result.setResultCode(String.valueOf(status));
            } finally {
                // disconnect runs on every path once the connection is open, including a failed
                // write or parse.
                connection.disconnect();
            }
        } catch (IOException e) {
            return failed(result, "network", context.getString(R.string.error_network_message));
        } catch (JSONException e) {
            return failed(result, "system", context.getString(R.string.error_system_message));
        }
        return result;
    }

    private ApiResult failed(ApiResult result, String code, String message) {
        result.setError(new ApiError(code, message, url));
        return result;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // Copies until end of stream, when read returns -1; the whole body is kept in memory
            // and trimmed.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8").trim();
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        if (result.getError() == null) {
            callBack.onSuccess(result);
        } else {
            callBack.onFailed(result);
        }
    }
}

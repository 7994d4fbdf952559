/*
 * A Volley JsonObjectRequest whose header map comes from DmmOlgIdOAuthRequestQueue.sign, called
 * when Volley asks for the headers. The OAuth signature is therefore made as the request is sent,
 * and it replaces the default headers.
 */
package com.galratix.android.net.volley.oauth;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request signed with OAuth 1.0 when it is sent (the consumer of DmmOlgIdOAuthRequestQueue).
 */
public class DmmOAuthJsonObjectRequest extends JsonObjectRequest {

    public DmmOAuthJsonObjectRequest(int method, String url, JSONObject body,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley reads the headers each time it performs the request, so every retry gets a fresh
        // signature.
        return DmmOlgIdOAuthRequestQueue.sign(this);
    }
}

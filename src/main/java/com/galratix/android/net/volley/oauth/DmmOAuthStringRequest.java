package com.galratix.android.net.volley.oauth;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;

import java.util.Map;

/**
 * A request with a text reply, signed with OAuth 1.0 when it is sent (the consumer of
 * DmmOlgIdOAuthRequestQueue, with the token once one is set).
 */
public class DmmOAuthStringRequest extends StringRequest {

    public DmmOAuthStringRequest(int method, String url, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return DmmOlgIdOAuthRequestQueue.sign(this);
    }
}

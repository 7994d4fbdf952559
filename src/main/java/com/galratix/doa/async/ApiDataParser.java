package com.galratix.doa.async;

import android.util.Base64;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.connect.entity.ApiResult;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a successful JSON reply of the DOA API and keeps what it carries in the agent.
 */
public abstract class ApiDataParser {

    public abstract void parse(JSONObject reply, ApiResult result) throws JSONException;

    /**
     * Saves the tokens of a token reply. The expiry is kept in epoch seconds (now + expires_in);
     * a reply without one saves nothing.
     */
    protected static void saveTokens(JSONObject reply) throws JSONException {
        long expiration = System.currentTimeMillis() / 1000 + reply.getLong("expires_in");
        String accessToken = reply.getString("access_token");
        DOAAgent agent = DOAAgent.getInstance();
        agent.saveAccessToken(accessToken);
        agent.saveAccessTokenExpiration(String.valueOf(expiration));
        agent.saveAccessTokenType(reply.optString("token_type"));
        agent.saveAccessTokenScope(reply.optString("scope"));
        // A refresh or exchange may leave out the tokens that stay the same.
        if (reply.has("refresh_token")) {
            agent.saveRefreshToken(reply.getString("refresh_token"));
        }
        if (reply.has("id_token")) {
            agent.saveIdToken(reply.getString("id_token"));
        }
    }

    /**
     * @param idToken a JWT (header.claims.signature)
     * @return the JSON text of its claims, or "" when it is not a JWT
     */
    public static String getClaimsFromJWT(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            return "";
        }
        try {
            return new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                    Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}

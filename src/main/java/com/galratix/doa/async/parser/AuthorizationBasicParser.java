package com.galratix.doa.async.parser;

import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.connect.entity.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the token reply of an authorization code (access, refresh and ID token).
 */
public class AuthorizationBasicParser extends ApiDataParser {

    @Override
    public void parse(JSONObject reply, ApiResult result) throws JSONException {
        saveTokens(reply);
    }
}

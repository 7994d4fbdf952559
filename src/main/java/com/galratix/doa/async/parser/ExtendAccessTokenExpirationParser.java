package com.galratix.doa.async.parser;

import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.connect.entity.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the token reply of an exchange (the access token with its new expiry).
 */
public class ExtendAccessTokenExpirationParser extends ApiDataParser {

    @Override
    public void parse(JSONObject reply, ApiResult result) throws JSONException {
        saveTokens(reply);
    }
}

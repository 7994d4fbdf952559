package com.galratix.doa.async.parser;

import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.connect.entity.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the token reply of a refresh (a new access and ID token).
 */
public class UpdateAccessTokenParser extends ApiDataParser {

    @Override
    public void parse(JSONObject reply, ApiResult result) throws JSONException {
        saveTokens(reply);
    }
}

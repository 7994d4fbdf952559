/*
 * Stores the unique_id and secure_id of a session reply in the DOAAgent singleton.
 */
package com.galratix.doa.async.parser;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.connect.entity.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the internal session of an issue_session_id reply (unique_id and secure_id).
 */
public class PublishDmmSessionIdParser extends ApiDataParser {

    @Override
    public void parse(JSONObject reply, ApiResult result) throws JSONException {
        // Both values are read before either is saved, so a reply missing one throws JSONException
        // and nothing is saved.
        String uniqueId = reply.getString("unique_id");
        String secureId = reply.getString("secure_id");
        DOAAgent.getInstance().saveUniqueId(uniqueId);
        DOAAgent.getInstance().saveSecureId(secureId);
    }
}

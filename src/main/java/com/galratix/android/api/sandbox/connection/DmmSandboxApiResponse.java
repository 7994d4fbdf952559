package com.galratix.android.api.sandbox.connection;

import com.galratix.android.api.DmmApiResponse;
import com.galratix.android.api.DmmApiResponseParser;

import java.util.Map;

import org.json.JSONObject;

/**
 * A reply of the sandbox server, read as any API reply: {"result_code": "ok"|…, "result": {…},
 * "error_message": "…"}.
 */
public class DmmSandboxApiResponse extends DmmApiResponse {

    protected DmmSandboxApiResponse(String resultCode, Map<String, Object> resultJson, Integer errorNo,
                                    String errorMessage) {
        super(resultCode, resultJson, errorNo, errorMessage);
    }

    public static DmmSandboxApiResponse parse(JSONObject json, Class<? extends DmmSandboxApiResponse> responseClass)
            throws Exception {
        return (DmmSandboxApiResponse) DmmApiResponseParser.parse(json, responseClass);
    }

    /**
     * @return the value of that key of "result", or null
     */
    public String getResult(String key) {
        Object value = mResultJson.get(key);
        return value == null ? null : value.toString();
    }
}

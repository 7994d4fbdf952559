package com.galratix.android.api.sandbox.connection;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

/**
 * A reply of the sandbox server: {"result_code": "ok"|…, "result": {…}, "error_message": "…"}.
 * Subclasses take the reply through a (JSONObject) constructor.
 */
public class DmmSandboxApiResponse {

    private final JSONObject mJson;

    protected DmmSandboxApiResponse(JSONObject json) {
        mJson = json;
    }

    public static DmmSandboxApiResponse parse(JSONObject json, Class<? extends DmmSandboxApiResponse> responseClass)
            throws Exception {
        Constructor<? extends DmmSandboxApiResponse> constructor = responseClass.getDeclaredConstructor(JSONObject.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json);
    }

    public boolean isSuccess() {
        return "ok".equalsIgnoreCase(mJson.optString("result_code"));
    }

    /**
     * @return the value of that key of "result", or null
     */
    public String getResult(String key) {
        JSONObject result = mJson.optJSONObject("result");
        return result == null ? null : result.optString(key, null);
    }

    public String getErrorMessage() {
        return mJson.optString("error_message");
    }
}

/*
 * Copies the top-level entries of "result" into a map. It then finds the response class's (String,
 * Map, Integer, String) constructor by reflection, makes it accessible because such constructors
 * can be protected, and calls it. Missing fields give a null code and message, an empty map and
 * error number 0.
 */
package com.galratix.android.api;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds a DmmApiResponse from an API reply {"result_code": "ok"|…, "result": {…}, "error_no": n,
 * "error_message": "…"} through the response class's (code, result, error no, message) constructor.
 */
public class DmmApiResponseParser {

    public static DmmApiResponse parse(JSONObject json, Class<? extends DmmApiResponse> responseClass) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        JSONObject resultJson = json.optJSONObject("result");
        if (resultJson != null) {
            for (Iterator<String> keys = resultJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values are stored as JSONObject returns them, so nested objects and arrays stay
                // JSON types.
                result.put(key, resultJson.get(key));
            }
        }
        // getDeclaredConstructor looks only at the class itself and needs a boxed Integer
        // parameter. A class without that constructor throws NoSuchMethodException to the caller.
        Constructor<? extends DmmApiResponse> constructor = responseClass.getDeclaredConstructor(
                String.class, Map.class, Integer.class, String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json.optString("result_code", null), result,
                json.optInt("error_no"), json.optString("error_message", null));
    }
}

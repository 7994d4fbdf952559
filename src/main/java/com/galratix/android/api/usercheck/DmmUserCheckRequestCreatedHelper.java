package com.galratix.android.api.usercheck;

import com.android.volley.Request;
import com.galratix.android.api.DmmApiRequestCreatedHelper;
import com.galratix.android.api.DmmApiResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The user check: is the user of this internal session (unique id) registered with a profile for
 * this app? {"command": "usercheck", "params": {"unique_id": …}}
 */
public class DmmUserCheckRequestCreatedHelper extends DmmApiRequestCreatedHelper {

    private String mUniqueID;

    public DmmUserCheckRequestCreatedHelper(String endpoint) {
        super(endpoint);
    }

    public void setUniqueID(String uniqueID) {
        mUniqueID = uniqueID;
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getCommand() {
        return "usercheck";
    }

    @Override
    public Map<String, String> getParameter() {
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("unique_id", mUniqueID);
        return parameter;
    }

    @Override
    public Class<? extends DmmApiResponse> getResponseClass() {
        return DmmUserCheckResponse.class;
    }
}

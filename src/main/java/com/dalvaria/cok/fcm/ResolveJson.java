package com.dalvaria.cok.fcm;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Reads the Firebase settings (ProjectId, ApiKey, ApplicationId, DatabaseUrl, GcmSenderId) from
 * the app's asset of that name, laid out as the Firebase console's services file. An unreadable
 * file gives an empty map.
 */
public class ResolveJson {
    public static HashMap<String, String> resolve(Context context, String json) {
        HashMap<String, String> settings = new HashMap<String, String>();
        if (context == null || json == null || json.isEmpty()) return settings;
        try (InputStream in = context.getAssets().open(json)) {
            JSONObject file = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject project = file.getJSONObject("project_info");
            JSONObject client = file.getJSONArray("client").getJSONObject(0);
            settings.put("ProjectId", project.getString("project_id"));
            settings.put("DatabaseUrl", project.optString("firebase_url", null));
            settings.put("GcmSenderId", project.getString("project_number"));
            settings.put("ApplicationId", client.getJSONObject("client_info").getString("mobilesdk_app_id"));
            settings.put("ApiKey", client.getJSONArray("api_key").getJSONObject(0).getString("current_key"));
        } catch (Exception e) {
            Log.e("COK_FCM", "no Firebase settings in " + json, e);
        }
        return settings;
    }
}

/*
 * Sets up Firebase for push messaging from values that ResolveJson reads out of a named JSON
 * source. It obtains the FCM token and passes it both to the native game layer and to
 * PushInfoManager. init stores context, jsonFile and authorizedEntity in static fields that
 * register and unRegister read later, so init must run first for them to find real values. When no
 * default Firebase app exists, the token lookup throws IllegalStateException. Both init and
 * register treat that as the signal to build FirebaseOptions by hand and initialize the app.
 */
package com.dalvaria.cok.fcm;

import android.content.Context;
import android.util.Log;

import com.dalrolio.chatservice.push.PushInfoManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.HashMap;

import org.cocos2dx.ext.Native;

public class FcmPush {
    private static final String TAG = "COK_FCM";

    private static String authorizedEntity = "";
    private static boolean isInited = false;
    private static String jsonFile = "";
    public static Context context;

    public static void init(Context ctx, String json){
        Log.d(TAG,"Firebase FCM Init start");
        HashMap<String, String>mJson = ResolveJson.resolve(ctx, json);
        // Returns on a repeat init. It also returns when the context is null and the map is empty,
        // but a null context with values present still goes on.
        if ((isInited) || (ctx == null && mJson.isEmpty())) {
            return;
        }
        context = ctx;
        jsonFile = json;
        // The ProjectId value becomes the sender used when deleteToken runs in unRegister.
        authorizedEntity = mJson.get("ProjectId");
        Log.d(TAG, "authorizedEntity:" + authorizedEntity);

        try {
            FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
            // If a default Firebase app already exists, this succeeds and the token is not
            // forwarded. isInited also stays false on that path.
            instance.getToken();
        } catch (IllegalStateException e) {
            FirebaseOptions.Builder optionBuilder = new FirebaseOptions.Builder();
            optionBuilder.setApiKey(mJson.get("ApiKey"));
            optionBuilder.setApplicationId(mJson.get("ApplicationId"));
            optionBuilder.setDatabaseUrl(mJson.get("DatabaseUrl"));
            optionBuilder.setGcmSenderId(mJson.get("GcmSenderId"));
            FirebaseOptions options = optionBuilder.build();
            FirebaseApp.initializeApp(ctx, options);
            Log.d(TAG, "Firebase FCM Init End");
            isInited = true;

            // The token can still be null right after setup. Only a non-null token reaches the
            // native side and the upload.
            String token = FirebaseInstanceId.getInstance().getToken();
            if(token != null){
                Native.nativeSetFcmRegisterId(token);
                PushInfoManager.uploadGoogleFcmPush(token,"0");
            }
        }
    }

    public static void unRegister() {
        // Runs on its own thread because deleting the instance id and token are blocking network
        // calls. Any IOException or IllegalStateException is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseApp app = FirebaseApp.getInstance();
                    FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance(app);
                    instanceId.deleteInstanceId();
                    // Uses the ProjectId saved by init, or the empty string if init never set it.
                    instanceId.deleteToken(authorizedEntity, "GCM");
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void register() {
        Log.d(TAG,"Firebase FCM register start");
        try {
            FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
            String token = instance.getToken();
            Log.d(TAG, "FCM Get Token[normal]: " + token);
            if (token != null) {
                Native.nativeSetFcmRegisterId(token);
                PushInfoManager.uploadGoogleFcmPush(token, "0");
            }
        } catch (IllegalStateException e) {
            // Depends on the context and jsonFile saved by init. Without them, the resolver gets
            // null and "".
            HashMap<String, String> mJson = ResolveJson.resolve(context, jsonFile);
            if(context == null && mJson.isEmpty()){
                return;
            }

            FirebaseOptions.Builder optionBuilder = new FirebaseOptions.Builder();
            optionBuilder.setApiKey(mJson.get("ApiKey"));
            optionBuilder.setApplicationId(mJson.get("ApplicationId"));
            optionBuilder.setDatabaseUrl(mJson.get("DatabaseUrl"));
            optionBuilder.setGcmSenderId(mJson.get("GcmSenderId"));
            FirebaseOptions options = optionBuilder.build();
            // Initializes with the saved static context, not with a caller-supplied one.
            FirebaseApp.initializeApp(context, options);
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "FCM Get Token[catch exception]:: " + token);
            if(token != null){
                Native.nativeSetFcmRegisterId(token);
                PushInfoManager.uploadGoogleFcmPush(token,"0");
            }
        }
    }
}

/*
 * Receives token refreshes from the older FirebaseInstanceIdService path and passes each token
 * through handOnToken, which MyMessagingService.onNewToken also calls. Both paths log the token
 * and give any non-null value to the native game layer.
 */
package com.dalvaria.cok.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.cocos2dx.ext.Native;

public class MyIDService extends FirebaseInstanceIdService {

    private static final String TAG = "COK_FCM";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"Token ReFresh service create");
    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        handOnToken(refreshedToken);
    }

    /**
     * Hands a new token on to the game. firebase-messaging delivers it to
     * MyMessagingService.onNewToken, which calls this.
     */
    static void handOnToken(String refreshedToken) {
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
        // A null token, e.g. one not generated yet, is logged but not passed to the native side.
        if(refreshedToken != null){
            Native.nativeSetFcmRegisterId(refreshedToken);
        }

    }

    private static void sendRegistrationToServer(String token) {
    }
}

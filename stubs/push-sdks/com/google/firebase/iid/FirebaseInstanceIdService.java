// Stand-in for firebase-iid's FirebaseInstanceIdService, which the served firebase-iid no longer
// has: the service the system binds for token refreshes, calling onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}

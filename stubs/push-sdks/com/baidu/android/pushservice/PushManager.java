// Stand-in for the Baidu push SDK (a vendor jar with native code, never on a registry): no push
// service is reached, so a started registration never binds; the api key asked with is kept.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    /** The api key of the last startWork, null before any. */
    public static volatile String apiKey;

    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
    }
}

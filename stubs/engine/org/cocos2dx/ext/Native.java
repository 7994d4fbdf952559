// Stand-in for the native game engine's JNI bridge (the C++ engine is not rebuilt here).
// Each call only keeps the value it was given, where the engine would read it.
package org.cocos2dx.ext;

public class Native {
    public static volatile String fromCountry;
    public static volatile String parseRegisterId;
    public static volatile boolean requestPermissionsReady;
    public static volatile String latestChatInfo;

    public static void nativeSetFromCountry(String country) {
        fromCountry = country;
    }

    public static void nativeSetParseRegisterId(String registerId) {
        parseRegisterId = registerId;
    }

    public static void nativeSetIsRequestPermissionsReady(boolean ready) {
        requestPermissionsReady = ready;
    }

    public static void postChatLatestInfo(String info) {
        latestChatInfo = info;
    }
}

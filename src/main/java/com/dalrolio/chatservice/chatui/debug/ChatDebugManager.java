package com.dalrolio.chatservice.chatui.debug;

/** The chat's debug settings from the server config. */
public class ChatDebugManager {
    /** The chat database version whose copy is to be uploaded for debugging (0: none). */
    private static volatile int dbUploadVersion;

    public static void setDBUploadVersion(int version) {
        dbUploadVersion = version;
    }
}

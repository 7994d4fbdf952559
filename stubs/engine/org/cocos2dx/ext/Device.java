// Stand-in for the native game engine's device helper (the C++ engine is not rebuilt here): the
// device's uid, made once per process and kept in a field.
package org.cocos2dx.ext;

import java.util.UUID;

public class Device {
    private static final String uid = UUID.randomUUID().toString();

    public static String getUid() {
        return uid;
    }

    /** The uid read anew (the Amazon build's way); the stand-in keeps one uid. */
    public static String readNewUid() {
        return uid;
    }
}

package com.galratix.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    /**
     * @return true when the intent resolves to that activity of this app, i.e. the manifest
     *         declares it with a matching intent-filter
     */
    public static boolean isDefinedSpecifiedActivityInManifest(Context context, Intent intent, Class<?> activity) {
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (context.getPackageName().equals(info.activityInfo.packageName)
                    && activity.getName().equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the SHA-256 of the user id in hex
     */
    public static String createUserHash(String userId) {
        try {
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(userId.getBytes(Charset.forName("UTF-8")))) {
                hash.append(String.format("%02x", b));
            }
            return hash.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

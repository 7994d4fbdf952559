/*
 * Reads string meta-data declared on the application element of the app's own manifest.
 */
package com.selvotix.sdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtils {

    /** A string &lt;meta-data&gt; of the manifest's &lt;application&gt;, or null. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when nothing is declared, and getString also gives null for a
            // missing key or a non-string value such as an integer.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

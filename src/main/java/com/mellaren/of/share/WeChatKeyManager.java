/*
 * Chooses the WeChat app ID for the running build from its package name. getApiKey compares the
 * name by exact match against one package/key constant pair per build in a fixed if-else chain,
 * and returns the Google key when nothing matches.
 */
package com.mellaren.of.share;

import android.content.Context;

public class WeChatKeyManager {

    /**
     * Each PACKAGE_ constant pairs with the KEY_ constant right after it. To add a build, add both
     * constants and a branch in getApiKey.
     */
    private static final String PACKAGE_COK_MI = "com.dalvaria.cok.mi";
    private static final String KEY_COK_MI = "YOUR_WECHAT_APP_ID_MI";
    private static final String PACKAGE_COK_TX = "com.tencent.tmgp.cokqq";
    private static final String KEY_COK_TX = "YOUR_WECHAT_APP_ID_TX";
    private static final String PACKAGE_COK_HUAWEI = "com.dalvaria.cok.huawei";
    private static final String KEY_COK_HUAWEI = "YOUR_WECHAT_APP_ID_HUAWEI";
    private static final String PACKAGE_COK_CN1 = "com.dalvaria.cok.cn1";
    private static final String KEY_COK_CN1 = "YOUR_WECHAT_APP_ID_CN1";
    private static final String PACKAGE_COK_GOOGLE = "com.dalvaria.cok.gp";
    private static final String KEY_COK_GOOGLE = "YOUR_WECHAT_APP_ID_GOOGLE";
    private static final String PACKAGE_COK_VIVO = "com.dalvaria.cok.vivo";
    private static final String KEY_COK_VIVO = "YOUR_WECHAT_APP_ID_VIVO";
    private static final String PACKAGE_COK_MIHY = "com.dalvaria.cok.mihy";
    private static final String KEY_COK_MIHY = "YOUR_WECHAT_APP_ID_MIHY";
    private static final String PACKAGE_COK_EWAN = "com.dalvaria.cok.ewan";
    private static final String KEY_COK_EWAN = "YOUR_WECHAT_APP_ID_EWAN";
    private static final String PACKAGE_COK_UC = "com.dalvaria.cok.uc";
    private static final String KEY_COK_UC = "YOUR_WECHAT_APP_ID_UC";
    private static final String PACKAGE_COK_BETA = "com.dalvaria.cok.beta";
    private static final String KEY_COK_BETA = "YOUR_WECHAT_APP_ID_BETA";

    /**
     * Package names must match exactly. An unlisted package falls back to the Google key, so a new
     * build needs its own branch or it will use that ID. For example, "com.dalvaria.cok.vivo" gives
     * KEY_COK_VIVO, while "com.example.app" gives KEY_COK_GOOGLE. The context must not be null.
     */
    public static String getApiKey(Context context) {
        // The package name is fixed per build, not per device, so each build always gets the same
        // key.
        String packageName = context.getPackageName();

        if (PACKAGE_COK_MI.equals(packageName)) {
            return KEY_COK_MI;
        } else if (PACKAGE_COK_TX.equals(packageName)) {
            return KEY_COK_TX;
        } else if (PACKAGE_COK_HUAWEI.equals(packageName)) {
            return KEY_COK_HUAWEI;
        } else if (PACKAGE_COK_CN1.equals(packageName)) {
            return KEY_COK_CN1;
        } else if (PACKAGE_COK_GOOGLE.equals(packageName)) {
            // This branch returns the same key as the fallback below, so a Google package gets
            // that key whether or not the branch stays.
            return KEY_COK_GOOGLE;
        } else if (PACKAGE_COK_VIVO.equals(packageName)) {
            return KEY_COK_VIVO;
        } else if (PACKAGE_COK_MIHY.equals(packageName)) {
            return KEY_COK_MIHY;
        } else if (PACKAGE_COK_EWAN.equals(packageName)) {
            return KEY_COK_EWAN;
        } else if (PACKAGE_COK_UC.equals(packageName)) {
            return KEY_COK_UC;
        } else if (PACKAGE_COK_BETA.equals(packageName)) {
            return KEY_COK_BETA;
        }
        return KEY_COK_GOOGLE;
    }

}

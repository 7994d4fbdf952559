/*
 * Keeps the game activity, the application context and the screen metrics in static fields, and
 * offers unit conversions and resource-id lookup by name. init must run before anything else:
 * until then the context is null, the density is zero, and every helper that reads them is
 * unusable. dpToPx and pxToDp use the density stored at init, while spToPx reads the current
 * scaledDensity on every call.
 */
package com.dalrolio.chatservice.chatui.mamager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalrolio.chatservice.chatui.log.SDKLog;

public class UIManager {
    private static final String TAG = "UIManager";
    private static Activity sGameActivity;
    private static Context sContext;
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static float sScreenDensity;

    public static void init(Activity activity) {
        sGameActivity = activity;
        // The application context, rather than the activity, serves all resource and
        // system-service lookups.
        sContext = activity.getApplicationContext();
        initScreenConfig();
    }

    private static void initScreenConfig() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
        // Metrics are read once here; the screen getters return these stored values.
        wm.getDefaultDisplay().getMetrics(dm);
        sScreenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;
        sScreenDensity = dm.density;
        SDKLog.d(TAG, "screenWidth:" + sScreenWidth + ", screenHeight:" + sScreenHeight + ", screenDensity" + sScreenDensity);
    }

    public static Context getContext() {
        return sContext;
    }

    public static Activity getGameActivity() {
        return sGameActivity;
    }

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    public static float getScreenDensity() {
        return sScreenDensity;
    }

    public static int spToPx(float sp) {
        final float scale = sContext.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds positive values: 11dp at density 1.5 gives 16.5 +
        // 0.5 = 17.
        return (int) (sp * scale + 0.5f);
    }

    public static int dpToPx(float dp) {
        final float scale = sScreenDensity;
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(float px) {
        final float scale = sScreenDensity;
        return (int) (px / scale + 0.5f);
    }

    public static boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * An unknown or empty name yields id 0, which getString rejects by throwing.
     */
    public static String getString(Context context, String name) {
        return context.getString(getStringId(name));
    }

    public static int getDrawableId(String name) {
        return getId(sContext, "drawable", name);
    }

    public static int getColorId(String name) {
        return getId(sContext, "color", name);
    }

    public static int getStringId(String name) {
        return getId(sContext, "string", name);
    }

    /**
     * Returns 0 for an empty name, a name that is not found, or any exception; 0 is never a valid
     * resource id.
     */
    public static int getId(Context context, String type, String name) {
        try {
            if (TextUtils.isEmpty(name)) {
                return 0;
            }
            return context.getResources().getIdentifier(
                    name, type, context.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }
}

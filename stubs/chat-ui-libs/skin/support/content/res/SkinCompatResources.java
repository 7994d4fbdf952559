/*
 * Stand-in for skin-support 3.x: the resources of the skin in use. The app ships one skin, its own
 * resources, so a value is looked up there (set by init, else the caller's context).
 */
package skin.support.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class SkinCompatResources {
    private static final SkinCompatResources instance = new SkinCompatResources();
    private Resources mResources;
    private String mPackageName;

    public static SkinCompatResources getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance.mResources = context.getResources();
        instance.mPackageName = context.getPackageName();
    }

    public Resources getSkinResources() {
        return mResources;
    }

    public String getSkinPkgName() {
        return mPackageName;
    }

    private static Resources resources(Context context) {
        return instance.mResources != null ? instance.mResources : context.getResources();
    }

    public static int getColor(Context context, int resId) {
        return resources(context).getColor(resId, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int resId) {
        return resources(context).getDrawable(resId, context.getTheme());
    }

    public static float getDimension(Context context, int resId) {
        return resources(context).getDimension(resId);
    }
}

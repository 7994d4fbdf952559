/*
 * Sets a view's background from a normal and a pressed image named by string. It first looks for
 * drawable resources of those names in the app package and builds a pressed/normal
 * StateListDrawable. If either is missing, it loads both as nine-patch PNGs from the CDN through
 * Glide, using a decoder registered once. The requested URLs are stored in view tags so a callback
 * for a URL the view no longer wants is dropped. A third tag holds whichever image arrives first
 * until the other arrives, and then both are merged into one StateListDrawable.
 */
package com.dalrolio.ecg.chatui.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatManager;
import com.dalrolio.ecg.chatui.ninepatch.StreamNinePatchDecoder;

import java.io.InputStream;

public class NinePatchHelper {

    private static final String TAG = "NinePatchHelper";

    /**
     * Set after the nine-patch decoder is added to Glide's registry, so later loads skip the
     * registration.
     */
    private static volatile boolean sInit = false;

    public static void loadBubbleBackground(View targetView, String normal, String pressed, int errorId) {
        try {
            Context context = ChatManager.getContext();
            // The bubble is a name: a local resource for both states, else the CDN's nine-patch of
            // that name.
            boolean succeed = setBackgroundFromResource(context, targetView, normal, normal);
            if(!succeed) {
                loadBackgroundFromUrl(context, targetView, getUrl(normal), getUrl(normal), errorId);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadBubbleBackground", e);
        }
    }

    /**
     * Unlike loadBubbleBackground, normal and pressed can be different names; both must resolve
     * locally, or both come from the CDN.
     */
    public static void loadBackground(View targetView, String normal, String pressed, int errorId) {
        try {
            Context context = ChatManager.getContext();
            boolean succeed = setBackgroundFromResource(context, targetView, normal, pressed);
            if(!succeed) {
                loadBackgroundFromUrl(context, targetView, getUrl(normal), getUrl(pressed), errorId);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadBackground", e);
        }
    }

    private static boolean setBackgroundFromResource(Context context, View targetView, String normal, String pressed) {
        int normalResId = getDrawableResIdByName(context, normal);
        int pressedResId = getDrawableResIdByName(context, pressed);
        // getIdentifier returns 0 for an unknown name and getDrawableResIdByName returns -1 for an
        // empty one, so either case falls back to the CDN.
        if(normalResId <= 0 || pressedResId <= 0) {
            return false;
        }
        Drawable normalDrawable = context.getResources().getDrawable(normalResId);
        Drawable pressedDrawable = context.getResources().getDrawable(pressedResId);
        if(normalDrawable == null || pressedDrawable == null) {
            return false;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first matching
        // entry and the empty state set matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        // View.setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            targetView.setBackground(stateListDrawable);
        } else {
            targetView.setBackgroundDrawable(stateListDrawable);
        }

        return true;
    }

    private static void loadBackgroundFromUrl(Context context, View targetView, String normalUrl, String pressedUrl, int errorId) {
        // Clearing the tags first drops any half-merged drawable and the URLs of earlier requests,
        // so late callbacks from a previous binding are ignored.
        clearViewTag(targetView);

        loadNinePatch(context, targetView, normalUrl, errorId, false);
        loadNinePatch(context, targetView, pressedUrl, errorId, true);
    }

    private static void clearViewTag(View view){
        if(view != null){
            view.setTag(R.id.tag_nine_patch, null);
            view.setTag(R.id.tag_nine_patch_pressed, null);
            view.setTag(R.id.tag_background_drawable, null);
        }
    }

    private static void loadNinePatch(Context context, final View targetView, final String url, int errorId, final boolean pressed) {
        if(targetView == null || TextUtils.isEmpty(url)) {
            return;
        }
        initNinePatchGlide(context);
        // The URL tag is set before the request so setBackgroundDrawable can tell this load's
        // results from those of later ones.
        setNinePatchUrl(targetView, url, pressed);
        // The normal and pressed loads finish in either order. Each callback goes through
        // setBackgroundDrawable, which does the merging. The targets are not tied to the view, so
        // the second load does not cancel the first.
        Glide.with(context)
                .as(NinePatchDrawable.class)
                .apply(RequestOptions.errorOf(errorId))
                .load(url)
                .into(new SimpleTarget<NinePatchDrawable>() {

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        // When no finished half is stored, the background is cleared until an
                        // image arrives; once one half is stored it stays visible.
                        if(NinePatchHelper.getNinePatchDrawable(targetView) == null) {
                            setBackground(null);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // The error drawable takes the place of the failed half and is merged like
                        // a loaded image.
                        setBackground(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(NinePatchDrawable resource, Transition<? super NinePatchDrawable> transition) {
                        setBackground(resource);
                    }

                    private void setBackground(Drawable normalDrawable) {
                        NinePatchHelper.setBackgroundDrawable(targetView, normalDrawable, url, pressed);
                    }
                });
    }

    private static void initNinePatchGlide(Context context) {
        // Registration appends a decoder from InputStream to NinePatchDrawable, so Glide's
        // as(NinePatchDrawable.class) requests above can be decoded.
        if(!sInit){
            synchronized (NinePatchHelper.class){
                Glide.get(context).getRegistry()
                        .append(InputStream.class, NinePatchDrawable.class, new StreamNinePatchDecoder(context.getApplicationContext()));
                sInit = true;
            }
        }
    }

    private static void setBackgroundDrawable(View targetView, Drawable normalDrawable, String url, boolean pressed) {
        String bindUrl = getNinePatchUrl(targetView, pressed);
        // A result for a URL the view no longer carries in its tag, e.g. after it was rebound to
        // another message, is discarded.
        if(!url.equals(bindUrl)) {
            return;
        }
        Drawable drawable = getStateListDrawable(targetView, normalDrawable, pressed);
        if (Build.VERSION.SDK_INT >= 16) {
            targetView.setBackground(drawable);
        } else {
            targetView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Merges the two halves through the tag_background_drawable tag. The first callback finds the
     * tag empty, stores its drawable and shows it alone. The second finds the stored one and
     * builds the pair: if the second is the pressed load, its drawable becomes the pressed state
     * and the stored one the default. If the second is the normal load, the stored one is the
     * pressed state. The tag is then cleared; the local named pressedDrawable holds whichever half
     * came first.
     */
    private static Drawable getStateListDrawable(View targetView, Drawable normalDrawable, boolean pressed) {
        Drawable pressedDrawable = getNinePatchDrawable(targetView);
        if(pressedDrawable == null) {
            targetView.setTag(R.id.tag_background_drawable, normalDrawable);
            return normalDrawable;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        if(pressed) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, normalDrawable);
            stateListDrawable.addState(new int[]{}, pressedDrawable);
        } else {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, normalDrawable);
        }
        targetView.setTag(R.id.tag_background_drawable, null);
        return stateListDrawable;
    }

    private static Drawable getNinePatchDrawable(View targetView){
        Object object = targetView.getTag(R.id.tag_background_drawable);
        if(object != null && object instanceof Drawable) {
            return (Drawable) object;
        }
        return null;
    }

    private static void setNinePatchUrl(View targetView, String url, boolean pressed) {
        if(pressed) {
            targetView.setTag(R.id.tag_nine_patch_pressed, url);
        } else {
            targetView.setTag(R.id.tag_nine_patch, url);
        }
    }

    private static String getNinePatchUrl(View targetView, boolean pressed) {
        Object object;
        if(pressed) {
            object = targetView.getTag(R.id.tag_nine_patch_pressed);
        } else {
            object = targetView.getTag(R.id.tag_nine_patch);
        }
        if(object != null && object instanceof String) {
            return (String) object;
        }
        return null;
    }

    private static String getUrl(String name) {
        // E.g. the name "abc" requests the CDN file "abc.9.png".
        return ConfigManager.getCDNUrl(name + ".9.png");
    }

    private static int getDrawableResIdByName(Context context, String name){
        if(TextUtils.isEmpty(name)){
            return -1;
        }
        String pkgName = context.getPackageName();
        return context.getResources().getIdentifier(name, "drawable", pkgName);
    }
}

package com.dalrolio.chatservice.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.model.ConfigManager;

/**
 * Head pictures the players uploaded themselves (on the game's CDN by uid and version), and avatar
 * frames: the frame's pictures, drawables named NAME_0 .. NAME_(count-1), as one animation.
 */
public class HeadPicUtil {
    private static final int FRAME_MILLIS = 100;

    public static String getCustomPicUrl(String uid, int picVer) {
        return ConfigManager.getCDNUrl("head/" + uid + "_" + picVer + ".jpg");
    }

    /** The animated frame, or null when the frame has no pictures here. */
    public static Drawable getHeadFrameDrawable(String framePicName, int frameCount) {
        if (framePicName == null || framePicName.isEmpty()) return null;
        AnimationDrawable animation = new AnimationDrawable();
        for (int i = 0; i < Math.max(frameCount, 1); i++) {
            int id = UIManager.getDrawableId(framePicName + "_" + i);
            if (id == 0) continue;
            animation.addFrame(UIManager.getContext().getResources().getDrawable(id, null), FRAME_MILLIS);
        }
        return animation.getNumberOfFrames() == 0 ? null : animation;
    }
}

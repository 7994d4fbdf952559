package com.dalrolio.chatservice.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.model.UserInfo;

import java.io.File;

/** Where the chat keeps its pictures. */
public class ImageUtil {
    /** Directory under the app's files dir for the common pictures the chat shows. */
    private static final String COMMON_PIC_DIR = "chatservice/common_pic";

    /**
     * The absolute path of the common picture with this file name. Throws IllegalStateException
     * before the game screen has initialised UIManager.
     */
    public static String getCommonPicLocalPath(String fileName) {
        Context context = UIManager.getContext();
        if (context == null) throw new IllegalStateException("Chat service not initialised");
        return new File(new File(context.getFilesDir(), COMMON_PIC_DIR), fileName).getAbsolutePath();
    }

    /** One of the app's pictures by name, or null. */
    public static Drawable getDrawableByResName(Context context, String name) {
        int id = UIManager.getId(context, "drawable", name);
        return id == 0 ? null : context.getResources().getDrawable(id, null);
    }

    /**
     * A sticker of an emoji pack: the app's own picture when it has one (bigIconRes), else the file
     * the subscribed pack stored (emoj/<setId>/<emojId>.png); a GIF plays only as its first frame here.
     */
    public static void setEmojImage(Context context, int bigIconRes, String setId, String emojId, ImageView imageView, boolean playGif) {
        if (bigIconRes != 0) {
            imageView.setImageResource(bigIconRes);
            return;
        }
        File file = new File(new File(context.getFilesDir(), "emoj/" + setId), emojId + ".png");
        imageView.setImageBitmap(file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null);
    }

    /** Shows the user's head picture: one of the game's pictures, named by headPic; the view keeps its picture otherwise. */
    public static void setHeadImage(Context context, String headPic, ImageView imageView, UserInfo user) {
        if (imageView == null) return;
        int id = UIManager.getId(context, "drawable", headPic);
        if (id != 0) imageView.setImageResource(id);
    }
}

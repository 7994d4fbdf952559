package com.dalrolio.chatservice.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.emoj.model.impl.GameEmoji;
import com.dalrolio.chatservice.emoj.model.impl.GameEmojiGroup;

/** The stickers that ship with the app: a sticker message is its name in brackets ("[cheer]"), shown as picture ecg_sticker_<name>. */
public class StickManager {
    private static final String[] PREDEFINED = {"cheer", "salute"};

    /** The picture's name of a sticker message, or "" for any other text. */
    public static String getPredefinedEmoj(String msg) {
        for (String name : PREDEFINED) {
            if (("[" + name + "]").equals(msg)) return "ecg_sticker_" + name;
        }
        return "";
    }

    /** A sticker is shown at the sticker size (1), other text not at all (0). */
    public static double getPredefinedEmojScale(String msg) {
        return getPredefinedEmoj(msg).isEmpty() ? 0 : 1;
    }

    /** The stickers as the emoji panel's tab, sent on their own. */
    public static GameEmojiGroup getPredefinedGroup() {
        StickerGroup group = new StickerGroup();
        for (String name : PREDEFINED) group.addEmojis(new Sticker(name));
        return group;
    }

    private static class Sticker extends GameEmoji {
        Sticker(String name) {
            this.id = name;
            this.name = name;
            this.groupId = "sticker";
        }

        @Override
        public int getResId() {
            return UIManager.getDrawableId("ecg_sticker_" + name);
        }

        @Override
        public Drawable getDrawable(Context context) {
            return context.getResources().getDrawable(getResId(), null);
        }
    }

    private static class StickerGroup extends GameEmojiGroup {
        StickerGroup() {
            this.id = "sticker";
            this.name = "sticker";
        }

        @Override
        public int getResId() {
            return UIManager.getDrawableId("ecg_sticker_" + PREDEFINED[0]);
        }
    }
}

package com.dalrolio.chatservice.emoj.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One emoji or sticker: its group, id and name, the text it sends as (its unicode), its picture. */
public interface Emoji {
    enum Type {
        GAME, CHAT
    }

    String getGroupId();

    String getId();

    String getName();

    String getUnicode();

    int getResId();

    String getUrl();

    boolean isSupportInput();

    Type getType();

    Drawable getDrawable(Context context);
}

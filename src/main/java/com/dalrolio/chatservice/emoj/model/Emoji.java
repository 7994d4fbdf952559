package com.dalrolio.chatservice.emoj.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One emoji the chat can show: a game emoji (from a subscribed pack) or a chat emoji. */
public interface Emoji {

    enum Type {
        GAME, CHAT
    }

    String getGroupId();

    String getId();

    String getName();

    /** The text that stands for the emoji in a message. */
    String getUnicode();

    /** Its drawable resource, 0 when it has none. */
    int getResId();

    String getUrl();

    /** Whether it goes into the text being typed. */
    boolean isSupportInput();

    Type getType();

    Drawable getDrawable(Context context);
}

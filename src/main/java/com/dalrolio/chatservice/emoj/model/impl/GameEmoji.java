package com.dalrolio.chatservice.emoj.model.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalrolio.chatservice.emoj.model.Emoji;

/** An emoji of a subscribed game pack: its picture is a file the pack stored (url). */
public class GameEmoji implements Emoji {
    protected String id;
    protected String name;
    protected String groupId;
    protected String url;

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUnicode() {
        return "[" + name + "]";
    }

    @Override
    public int getResId() {
        return 0;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /** Game emoji are sent on their own, not typed into the text. */
    @Override
    public boolean isSupportInput() {
        return false;
    }

    @Override
    public Type getType() {
        return Type.GAME;
    }

    /** The picture at getUrl(), or null while the pack has not stored it. */
    @Override
    public Drawable getDrawable(Context context) {
        Bitmap bitmap = BitmapFactory.decodeFile(getUrl());
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }
}

/*
 * Models a chat emoji whose fields Gson fills from JSON ("expressStr" into id, "imageName" into
 * url) or the setters fill, and whose drawable is looked up by a resource id derived from the name
 * or url. Gson writes fields directly and does not call setters, so resId is derived only when
 * setId or setUrl runs.
 */
package com.dalrolio.ecg.chatui.emoji.model.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.emoj.model.Emoji;
import com.google.gson.annotations.SerializedName;

import skin.support.content.res.SkinCompatResources;

public class ChatEmoji implements Emoji {
    private static final String TAG = "ChatEmoji";
    @SerializedName("expressStr")
    protected  String id;
    protected String name;
    protected int resId;
    protected String groupId;
    @SerializedName("imageName")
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
        // Wraps the name in brackets, e.g. name "smile" gives "[smile]"; a null name gives
        // "[null]" through string concatenation.
        return "[" + name + "]";
    }

    @Override
    public int getResId() {
        return resId;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isSupportInput() {
        return true;
    }

    @Override
    public Type getType() {
        return Type.CHAT;
    }

    @Override
    public Drawable getDrawable(Context context) {
        // The skin-aware lookup runs first so themed resources win; plain app resources are tried
        // only if it throws or returns null, and null comes back if both fail, e.g. for resId 0.
        Drawable drawable = null;
        try {
            drawable = SkinCompatResources.getDrawable(context, getResId());
        } catch (Exception e) {
            SDKLog.d(TAG,"getDrawable err:",e);
        }
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(getResId());
            } catch (Exception e) {
                SDKLog.d(TAG,"getDrawable err:",e);
            }
        }
        return drawable;
    }

    /**
     * Also copies the id into name and derives resId from it, so calling setUrl afterwards
     * overwrites that resId.
     */
    public void setId(String id) {
        this.id = id;

        name = id;
        resId = UIManager.getDrawableId(name);
    }

    public void setUrl(String url) {
        this.url = url;
        // A url not starting with "http" is treated as a local drawable name; a null url throws
        // NullPointerException here.
        if(!url.startsWith("http") && !url.startsWith("https")) {
            resId = UIManager.getDrawableId(url);
        }else{
            // A remote url leaves 0 as the resource id, meaning no local drawable.
            resId = 0;
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}

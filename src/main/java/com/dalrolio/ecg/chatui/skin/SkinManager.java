package com.dalrolio.ecg.chatui.skin;

import android.content.Context;

import skin.support.content.res.SkinCompatResources;

/** The chat UI's skin: the app's own resources (the one skin it ships). */
public class SkinManager {
    public static void init(Context context) {
        SkinCompatResources.init(context);
    }
}

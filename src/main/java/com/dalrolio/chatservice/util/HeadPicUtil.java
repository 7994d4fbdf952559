package com.dalrolio.chatservice.util;

import com.dalrolio.chatservice.model.ConfigManager;

/** Head pictures the players uploaded themselves, on the game's CDN by uid and version. */
public class HeadPicUtil {

    public static String getCustomPicUrl(String uid, int picVer) {
        return ConfigManager.getCDNUrl("head/" + uid + "_" + picVer + ".jpg");
    }
}

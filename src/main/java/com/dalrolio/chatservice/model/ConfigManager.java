package com.dalrolio.chatservice.model;

import java.util.Locale;

/** The chat's display settings that the game sets through the bridge. */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    /** The game's UI scale, 0 until the game sets it. */
    public static double scaleRatio = 0;
    /** The least time between two sent messages (milliseconds). */
    public static long sendInterval = 1000;
    /** The player has not yet used a horn paid with items, or with coins. */
    public static boolean isFirstUserHorn = true;
    public static boolean isFirstUserCornForHorn = true;
    public boolean scaleFontandUI = false;
    /** The game's language, the device's until the game sets it. */
    public String gameLang = Locale.getDefault().getLanguage();

    /** The game's CDN, where its pictures are. */
    private static final String CDN_URL = "https://assets.example/100001/";

    /** The chat translates other players' messages by itself (the server's config). */
    public static boolean isAutoTranslateEnable() {
        return com.dalrolio.chatservice.gswitch.SwitchManager.isEnable(com.dalrolio.chatservice.gswitch.Constant.CHAT_AUTO_TRANSLATE);
    }

    /** The game's language is written right to left. */
    public boolean needRTL() {
        return android.text.TextUtils.getLayoutDirectionFromLocale(Locale.forLanguageTag(gameLang)) == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /** The CDN address of a file. */
    public static String getCDNUrl(String file) {
        return CDN_URL + file;
    }
}

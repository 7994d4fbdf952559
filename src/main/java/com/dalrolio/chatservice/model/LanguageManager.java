package com.dalrolio.chatservice.model;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** The chat's texts by language key, read from the table that ships with the app (assets/chatservice/language.json). */
public class LanguageManager {
    private static final Map<String, String> texts = new HashMap<String, String>();

    public static synchronized void init(Context context) {
        if (!texts.isEmpty()) return;
        try {
            InputStream input = context.getAssets().open("chatservice/language.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) out.write(buffer, 0, read);
            input.close();
            JSONObject table = new JSONObject(out.toString("UTF-8"));
            for (Iterator<String> keys = table.keys(); keys.hasNext(); ) {
                String key = keys.next();
                texts.put(key, table.getString(key));
            }
        } catch (Exception e) {
            Log.w("LanguageManager", "Cannot read the language table", e);
        }
    }

    /** The text for the key; the key itself when the table has none, never null. */
    public static synchronized String getLangByKey(String key) {
        String text = texts.get(key);
        return text != null ? text : key;
    }

    /** The text for the key with {0}, {1}, ... replaced by the arguments. */
    public static String getLangByKey(String key, String... args) {
        String text = getLangByKey(key);
        for (int i = 0; args != null && i < args.length; i++) {
            text = text.replace("{" + i + "}", args[i] == null ? "" : args[i]);
        }
        return text;
    }

    /** The game's NPC, as the player's language names her. */
    public static String getNPCName() {
        return getLangByKey("132160");
    }

    /** The name of a language given by its code (e.g. "zh-CN" or "es"), in the device's language. */
    public static String getOriginalLangByKey(String langCode) {
        if (langCode == null || langCode.isEmpty()) return "";
        String name = java.util.Locale.forLanguageTag(langCode.replace('_', '-')).getDisplayLanguage();
        return name.isEmpty() ? langCode : name;
    }
}

/*
 * Looks up UI text in a JSON catalog asset keyed first by language code and then by string key. A
 * value falls back to English, and then to the connection_error text. The language comes from the
 * "preferred-language" preference, or the device locale when none is set, normalized to catalog
 * keys. LocalizedError carries a catalog key, so that failures can be shown in the user's
 * language.
 */
package com.melvetra.realm;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONObject;

final class RealmStrings {
    static final class LocalizedError extends IOException {
        /**
         * A catalog key, not display text.
         */
        final String key;

        LocalizedError(String key) {
            super(key);
            this.key = key;
        }
    }

    private static JSONObject catalog;

    /**
     * Examples: "zh-Hant-TW" becomes zh_TW, "zh" becomes zh_CN, "pt-BR" becomes "pt", "in_ID"
     * becomes "id", "nb_NO" becomes "no", and null or blank becomes "en".
     */
    static String normalize(String raw) {
        String language = (raw == null ? "" : raw).trim().replace('-', '_').toLowerCase(Locale.ROOT);
        if (language.startsWith("zh")) {
            return language.contains("tw") || language.contains("hk") || language.contains("hant") ? "zh_TW" : "zh_CN";
        }
        language = language.split("_", 2)[0];
        if (language.equals("in")) language = "id";
        if (language.equals("nb") || language.equals("nn")) language = "no";
        return language.isEmpty() ? "en" : language;
    }

    static String language(Context context) {
        return normalize(context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_MULTI_PROCESS)
                .getString("preferred-language", Locale.getDefault().toString()));
    }

    /**
     * Parsed once and cached for the process. On failure, catalog stays null and an
     * IllegalStateException is thrown, so the next call tries again.
     */
    private static synchronized JSONObject catalog(Context context) {
        if (catalog == null) {
            try (InputStream input = context.getAssets().open("realm/strings.json")) {
                catalog = new JSONObject(RealmNet.text(input));
            } catch (Exception e) {
                throw new IllegalStateException("Missing realm language catalog", e);
            }
        }
        return catalog;
    }

    static String get(Context context, String key) {
        JSONObject table = catalog(context);
        JSONObject values = table.optJSONObject(language(context));
        // Empty strings count as missing. For example, a key absent from the "fr" table but
        // present in "en" returns the English text.
        String value = values == null ? "" : values.optString(key, "");
        if (value.isEmpty()) value = table.optJSONObject("en").optString(key, "");
        return value.isEmpty() ? get(context, "connection_error") : value;
    }

    static String error(Context context, Exception e) {
        return e instanceof LocalizedError ? get(context, ((LocalizedError) e).key)
                : get(context, "connection_error");
    }

    /**
     * apiError("x") carries the key "error_x", which get then looks up.
     */
    static LocalizedError apiError(String code) { return new LocalizedError("error_" + code); }
}

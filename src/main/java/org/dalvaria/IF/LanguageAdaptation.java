/*
 * Stores a chosen language code in private shared preferences and, at application start, reads it
 * back and applies it to the app's resources. When nothing is stored, the device language is used
 * instead. updateConfig builds the locale with a Latin-digit numbering extension and takes layout
 * direction from the bare language. updateLanguage only saves the code, so it takes effect at the
 * next onApplicationCreate.
 */
package org.dalvaria.IF;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class LanguageAdaptation {
    private static final String SHARED_KEY = "COK_LANG";
    private static final String CACHE_KEY = "locale";

    private static final String TAG = "COK LanguageAdaptation";

    public static void onApplicationCreate(Application app) {
        SharedPreferences sp = app.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);
        String haslocale = sp.getString(CACHE_KEY, "");
        // isBlank treats null, empty and whitespace-only values alike, so a stored "  " also falls
        // back to the device language.
        if (StringUtils.isBlank(haslocale)) {
            haslocale = Locale.getDefault().getLanguage();
        }
        // Only Arabic is adapted (Latin digits, right-to-left): other codes the game stores, such
        // as zh_CN, would make updateConfig throw.
        if ("ar".equals(haslocale)) {
            updateConfig(app, haslocale);
        }
    }

    public static void updateLanguage(Application app, String locale) {
        SharedPreferences sp = app.getSharedPreferences(SHARED_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CACHE_KEY, locale);
        // commit writes synchronously; it does not touch the current configuration.
        editor.commit();
    }

    public static void updateConfig(Application app, String lang) {
        Log.d(TAG, lang);
        Locale locale = new Locale(lang);

        // 设置了nu-latn扩展，使能够处理数字时的默认状态是处理阿拉伯数字，而不是处理阿拉伯文
        Locale.Builder builder = new Locale.Builder();
        // For "ar" this yields the language tag "ar-u-nu-latn".
        builder.setLocale(locale).setExtension(Locale.UNICODE_LOCALE_EXTENSION, "nu-latn");
        locale = builder.build();

        Configuration config = new Configuration();
        config.locale = locale;
        /**
         * RTL/LTR
         */
        config.setLayoutDirection(new Locale(locale.getLanguage()));
        app.getResources().updateConfiguration(config,
                app.getResources().getDisplayMetrics());
    }
}

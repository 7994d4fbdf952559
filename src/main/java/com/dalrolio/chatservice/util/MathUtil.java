package com.dalrolio.chatservice.util;

import com.dalrolio.chatservice.translate.TranslateHelper;

public class MathUtil {
    /** The lower-case hex MD5 of the text. */
    public static String md5(String text) {
        return TranslateHelper.MD5.getMD5Str(text);
    }
}

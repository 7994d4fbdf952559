/*
 * Regex checks for the member forms; each pattern must match the whole string.
 */
package com.selvotix.sdk.tools;

import java.util.regex.Pattern;

/** The member forms' rules. */
public class StringUtils {

    private static final Pattern LETTERS_OR_DIGITS = Pattern.compile("[A-Za-z0-9]+");
    /**
     * Any characters other than whitespace count, so "p@ss!!" passes.
     */
    private static final Pattern PASSWORD = Pattern.compile("\\S{6,20}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isLetterOrNumber(String s) {
        return s != null && LETTERS_OR_DIGITS.matcher(s).matches();
    }

    /** 6 to 20 letters or digits. */
    public static boolean checkAccount(String account) {
        // "abc123" passes at six characters, while "abc12" and "abc_123" fail.
        return isLetterOrNumber(account) && account.length() >= 6 && account.length() <= 20;
    }

    /** 6 to 20 characters without spaces. */
    public static boolean checkPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}

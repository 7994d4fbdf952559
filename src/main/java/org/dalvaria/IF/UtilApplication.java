package org.dalvaria.IF;

/**
 * Base of the per-build set-up helper (UtilCOKApplication): the Parse credentials it passes on.
 * They are placeholders, set per build.
 */
public class UtilApplication {
    protected static String parseAppId = "YOUR_PARSE_APP_ID";
    protected static String parseAppKey = "YOUR_PARSE_CLIENT_KEY";
}

package com.dalrolio.chatservice.chatui.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** The MD5 of the chat's files (voice messages), as lower-case hex. */
public class FileMD5 {

    /** The file's MD5, or null when it cannot be read. */
    public static String calculateMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the file's MD5 is the given one (in either case). */
    public static boolean checkMD5(String md5, File file) {
        String actual = calculateMD5(file);
        return actual != null && actual.equalsIgnoreCase(md5);
    }
}

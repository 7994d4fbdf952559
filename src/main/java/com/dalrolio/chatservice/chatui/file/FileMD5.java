package com.dalrolio.chatservice.chatui.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** MD5 of files, as hex, to check a downloaded or recorded file. */
public class FileMD5 {
    /** The file's MD5 in lower-case hex, or null when it cannot be read. */
    public static String calculateMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) digest.update(buffer, 0, read);
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkMD5(String md5, File file) {
        String actual = calculateMD5(file);
        return md5 != null && actual != null && md5.equalsIgnoreCase(actual);
    }
}

package com.dalrolio.timeline.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageHelper {
    private static final String TAG = "ImageHelper";

    /**
     * Keeps the camera's picture: the capture wrote it to <external>/image.jpg (its EXTRA_OUTPUT),
     * which the next capture overwrites, so it is copied into the app's own pictures. Returns the
     * copy's path, or null when there is no picture.
     */
    public static String saveImageToFile(Context context, Intent data) {
        File capture = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        if (!capture.isFile() || capture.length() == 0) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "timeline_pictures");
        File copy = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = new FileInputStream(capture)) {
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "saveImageToFile", e);
            return null;
        }
    }
}

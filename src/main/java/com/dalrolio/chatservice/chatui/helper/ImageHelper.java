/*
 * Adds a picture file to the shared image collection on a separate thread. insertImage creates a
 * MediaStore entry named after the file, streams the file's bytes into it and reports the outcome
 * to the listener. The result is false when the activity is missing, the path is not a regular
 * file, the insert is refused or the copy fails.
 */
package com.dalrolio.chatservice.chatui.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Pictures for the player's photo album. */
public class ImageHelper {
    private static final String TAG = "ImageHelper";

    public interface Listener {
        void onResult(boolean result);
    }

    /** Copies the picture file into the album in the background; the listener hears whether it is there. */
    public static void insertImage(final Activity activity, final String path, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    File file = new File(path);
                    if (activity != null && file.isFile()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                        // Only a name ending in .png, in any case (e.g. SHOT.PNG), gets image/png;
                        // every other name is labelled image/jpeg.
                        values.put(MediaStore.Images.Media.MIME_TYPE, path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
                        ContentResolver resolver = activity.getContentResolver();
                        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (uri != null) {
                            // Resources close in reverse order, so the album stream closes before
                            // the file stream and both close before the entry is counted as saved.
                            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                                byte[] buffer = new byte[8192];
                                for (int n; (n = in.read(buffer)) > 0; ) {
                                    out.write(buffer, 0, n);
                                }
                            } catch (Exception e) {
                                // Removes the half-written entry so a failed copy leaves no broken
                                // picture behind. The rethrow sends the error to the outer catch,
                                // which logs it, and the result stays false.
                                resolver.delete(uri, null, null);
                                throw e;
                            }
                            result = true;
                        }
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "insertImage " + path, e);
                }
                // Runs on the worker thread, so a caller that updates views from the listener must
                // post back to the main thread itself.
                listener.onResult(result);
            }
        }, "chat-insert-image").start();
    }
}

package com.dalrolio.timeline.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dalrolio.timeline.model.PhotoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ImageUtil {
    private static final String TAG = "ImageUtil";
    static final String UPLOAD_URL = "https://news.example/timeline/picture/";
    private static final ExecutorService uploader = Executors.newSingleThreadExecutor();

    /**
     * Uploads the picture to the timeline's picture store (a PUT of the file under a new name) and
     * returns where it is and its size; null when the file is no picture or the upload fails. The
     * caller waits: the upload itself runs on a worker thread, as network use must.
     */
    public static PhotoInfo sendImageToAws(Context context, final String path) {
        try {
            return uploader.submit(new Callable<PhotoInfo>() {
                @Override
                public PhotoInfo call() throws Exception {
                    return upload(path);
                }
            }).get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "sendImageToAws " + path, e);
            return null;
        }
    }

    private static PhotoInfo upload(String path) throws Exception {
        File file = new File(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (!file.isFile() || bounds.outWidth <= 0) {
            return null;
        }
        String url = UPLOAD_URL + UUID.randomUUID() + (path.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(file.length());
        connection.setRequestProperty("Content-Type", bounds.outMimeType != null ? bounds.outMimeType : "image/jpeg");
        try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        int status = connection.getResponseCode();
        connection.disconnect();
        if (status / 100 != 2) {
            Log.e(TAG, "upload " + path + ": HTTP " + status);
            return null;
        }
        return new PhotoInfo(url, bounds.outWidth, bounds.outHeight);
    }
}

package com.dalrolio.timeline.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.timeline.model.PhotoInfo;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
        Request request = new Request.Builder().url(url).put(RequestBody.create(
                MediaType.parse(bounds.outMimeType != null ? bounds.outMimeType : "image/jpeg"), file)).build();
        try (Response response = HttpManager.getInstance().getUploadHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.e(TAG, "upload " + path + ": HTTP " + response.code());
                return null;
            }
        }
        return new PhotoInfo(url, bounds.outWidth, bounds.outHeight);
    }
}

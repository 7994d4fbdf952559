package com.dalrolio.chatservice.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Reads pictures from files in the background and keeps the recent ones in memory, by path. */
public class AsyncImageLoader {
    private static final AsyncImageLoader instance = new AsyncImageLoader();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AsyncImageLoader getInstance() {
        return instance;
    }

    public boolean isCacheExistForKey(String path) {
        return path != null && cache.get(path) != null;
    }

    public Bitmap loadBitmapFromCache(String path) {
        return path == null ? null : cache.get(path);
    }

    /** Reads the file on the loader's thread; the listener is called there. */
    public void loadBitmapFromStore(final String path, final ImageLoaderListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) cache.put(path, bitmap);
                listener.onImageLoaded(bitmap);
            }
        });
    }
}

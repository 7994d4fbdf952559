package com.dalrolio.chatservice.image;

import android.graphics.Bitmap;

/** Gets a picture loaded in the background (null when it could not be read). */
public interface ImageLoaderListener {
    void onImageLoaded(Bitmap bitmap);
}
